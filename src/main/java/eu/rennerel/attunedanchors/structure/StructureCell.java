/*
 * Describes one structure cell: relative position, kind, block id, facing and stair shape;
 * rotating turns the position and a compass facing clockwise and leaves every other field as it
 * is.
 */
package eu.rennerel.attunedanchors.structure;

import eu.rennerel.attunedanchors.model.RelativePos;

public record StructureCell(
		RelativePos relativePos,
		CellKind kind,
		String blockId,
		String facing,
		String stairShape
) {
	/**
	 * Facing and stair shape default to "auto", which rotation leaves unchanged.
	 */
	public StructureCell(RelativePos relativePos, CellKind kind, String blockId) {
		this(relativePos, kind, blockId, "auto", "auto");
	}

	public StructureCell rotateClockwise(int quarterTurns) {
		return new StructureCell(relativePos.rotateClockwise(quarterTurns), kind, blockId, rotateFacing(facing, quarterTurns), stairShape);
	}

	private String rotateFacing(String value, int quarterTurns) {
		if (value == null || "auto".equals(value) || "all".equals(value)) {
			return value;
		}
		int index = switch (value) {
			case "north" -> 0;
			case "east" -> 1;
			case "south" -> 2;
			case "west" -> 3;
			default -> -1;
		};
		if (index < 0) {
			return value;
		}
		// floorMod keeps negative turns in range: north (0) turned by -1 gives 3, west.
		return switch (Math.floorMod(index + quarterTurns, 4)) {
			case 0 -> "north";
			case 1 -> "east";
			case 2 -> "south";
			default -> "west";
		};
	}
}
