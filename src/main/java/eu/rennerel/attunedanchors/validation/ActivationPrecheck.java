/*
 * Tells whether a list of item frames completes a structure's item-frame layout in any of its four
 * clockwise rotations.
 */
package eu.rennerel.attunedanchors.validation;

import eu.rennerel.attunedanchors.structure.AnchorStructure;

import java.util.List;

public final class ActivationPrecheck {
	private ActivationPrecheck() {
	}

	public static boolean hasCompleteFrameSet(AnchorStructure structure, List<FrameSnapshot> frames) {
		for (int rotation = 0; rotation < 4; rotation++) {
			AnchorStructure rotated = structure.rotateClockwise(rotation);
			// A frame counts only if its position, glow flag and item all match the rotated
			// layout. A rotation passes when that count equals the number of frame positions.
			long matches = frames.stream()
					.filter(frame -> rotated.itemFramePositions().contains(frame.relativePos()))
					.filter(frame -> frame.glowing() == rotated.glowingItemFrames())
					.filter(frame -> rotated.itemFrameItemId().equals(frame.itemId()))
					.count();
			if (matches == rotated.itemFramePositions().size()) {
				return true;
			}
		}
		return false;
	}
}
