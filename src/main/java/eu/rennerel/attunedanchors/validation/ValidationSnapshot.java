/*
 * World state captured around an anchor origin, with positions relative to it.
 */
package eu.rennerel.attunedanchors.validation;

import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.RelativePos;

import java.util.List;
import java.util.Map;

public record ValidationSnapshot(
		Map<RelativePos, BlockSnapshot> blocks,
		List<FrameSnapshot> itemFrames,
		List<CandleRequirement> storedCandles,
		boolean chunkLoaded
) {
	/**
	 * Uncaptured positions read as air. Such a cell fails a required-block check but passes a
	 * required-air one.
	 */
	public BlockSnapshot blockAt(RelativePos pos) {
		return blocks.getOrDefault(pos, BlockSnapshot.air());
	}
}
