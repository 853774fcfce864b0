/*
 * Plain block data read at one relative position, compared by string ids.
 */
package eu.rennerel.attunedanchors.validation;

public record BlockSnapshot(
		String blockId,
		int candleCount,
		boolean lit,
		String facing,
		String stairShape,
		String stairHalf
) {
	/**
	 * Carries zero candles and no facing or stair properties.
	 */
	public static BlockSnapshot air() {
		return new BlockSnapshot("minecraft:air", 0, false, null, null, null);
	}

	public boolean isAir() {
		return "minecraft:air".equals(blockId);
	}
}
