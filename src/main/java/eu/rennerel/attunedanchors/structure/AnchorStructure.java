/*
 * Holds one anchor type's block cells and item frame positions, with the frame item id and glow
 * flag; rotateClockwise returns a copy with every cell and frame position turned and the rest
 * unchanged.
 */
package eu.rennerel.attunedanchors.structure;

import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.RelativePos;

import java.util.List;

public record AnchorStructure(
		AnchorType type,
		List<StructureCell> cells,
		List<RelativePos> itemFramePositions,
		String itemFrameItemId,
		boolean glowingItemFrames
) {
	public AnchorStructure rotateClockwise(int quarterTurns) {
		return new AnchorStructure(
				type,
				cells.stream()
						.map(cell -> cell.rotateClockwise(quarterTurns))
						.toList(),
				itemFramePositions.stream()
						.map(pos -> pos.rotateClockwise(quarterTurns))
						.toList(),
				itemFrameItemId,
				glowingItemFrames
		);
	}
}
