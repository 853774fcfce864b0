/*
 * Decides whether a snapshot of blocks and item frames around an origin matches an anchor
 * structure. validate checks every cell in order, then the barrel rule, then the item frames, and
 * returns the first failure as an invalid ValidationResult. validateType and validateAny try all
 * four rotations of one structure or of every structure and return the first valid match. Stair
 * and shelf orientation is compared with block states built by StructureBlockStateFactory; "auto"
 * stair shapes are derived from neighbouring expected stairs. hasRecognizableParts separately
 * reports whether any piece of a layout is still present.
 */
package eu.rennerel.attunedanchors.validation;

import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.structure.AnchorStructure;
import eu.rennerel.attunedanchors.structure.AnchorStructures;
import eu.rennerel.attunedanchors.structure.CellKind;
import eu.rennerel.attunedanchors.structure.StructureCell;
import eu.rennerel.attunedanchors.world.BlockIds;
import eu.rennerel.attunedanchors.world.StructureBlockStateFactory;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StairsShape;

public final class StructureValidator {
	/**
	 * Builds the BlockState a cell expects, used for stair and shelf orientation checks and for
	 * neighbour facings.
	 */
	private final StructureBlockStateFactory expectedStates = new StructureBlockStateFactory();

	/**
	 * Tries each structure from AnchorStructures.all() at rotations 0 to 3 and returns the first
	 * valid result. If none passes, the failure returned is the one from the last structure at
	 * rotation 3. If there are no structures at all, the default INACTIVE_MISSING_BLOCK result is
	 * returned.
	 */
	public ValidationResult validateAny(ValidationSnapshot snapshot) {
		if (!snapshot.chunkLoaded()) {
			return ValidationResult.invalid(AnchorStatus.CHUNK_UNLOADED, "anchor chunk is not loaded");
		}
		ValidationResult lastFailure = ValidationResult.invalid(AnchorStatus.INACTIVE_MISSING_BLOCK, "no matching anchor");
		for (AnchorStructure structure : AnchorStructures.all()) {
			for (int rotation = 0; rotation < 4; rotation++) {
				ValidationResult result = validate(structure.rotateClockwise(rotation), snapshot, rotation);
				if (result.valid()) {
					return result;
				}
				lastFailure = result;
			}
		}
		return lastFailure;
	}

	/**
	 * Like validateAny but limited to one type. When all four rotations fail, the returned failure
	 * comes from rotation 3.
	 */
	public ValidationResult validateType(AnchorType type, ValidationSnapshot snapshot) {
		if (!snapshot.chunkLoaded()) {
			return ValidationResult.invalid(AnchorStatus.CHUNK_UNLOADED, "anchor chunk is not loaded");
		}
		ValidationResult lastFailure = ValidationResult.invalid(AnchorStatus.INACTIVE_MISSING_BLOCK, "no matching anchor");
		AnchorStructure structure = AnchorStructures.forType(type);
		for (int rotation = 0; rotation < 4; rotation++) {
			ValidationResult result = validate(structure.rotateClockwise(rotation), snapshot, rotation);
			if (result.valid()) {
				return result;
			}
			lastFailure = result;
		}
		return lastFailure;
	}

	/**
	 * Expects the structure already rotated; the rotation argument is only copied into a valid
	 * result. The order of checks decides what is reported: a wrong block wins over a missing
	 * barrel, which wins over a missing frame.
	 */
	public ValidationResult validate(AnchorStructure structure, ValidationSnapshot snapshot, int rotation) {
		if (!snapshot.chunkLoaded()) {
			return ValidationResult.invalid(AnchorStatus.CHUNK_UNLOADED, "anchor chunk is not loaded");
		}

		// Candle rules come from the snapshot's stored requirements, not from the structure. If a
		// position is listed twice, the first entry is kept.
		Map<RelativePos, CandleRequirement> candleRequirements = snapshot.storedCandles().stream()
				.collect(Collectors.toMap(CandleRequirement::relativePos, Function.identity(), (left, right) -> left));

		// Position lookup of the expected layout, used to find neighbouring stairs when deriving
		// "auto" stair shapes.
		Map<RelativePos, StructureCell> expectedCells = structure.cells().stream()
				.collect(Collectors.toMap(StructureCell::relativePos, Function.identity(), (left, right) -> left));

		for (StructureCell cell : structure.cells()) {
			BlockSnapshot block = snapshot.blockAt(cell.relativePos());
			ValidationResult invalid = validateCell(cell, block, candleRequirements, expectedCells);
			if (invalid != null) {
				return invalid;
			}
		}

		// Barrel cells are skipped in the per-cell pass and judged here as a group.
		ValidationResult barrelResult = validateOptionalBarrels(structure, snapshot);
		if (barrelResult != null) {
			return barrelResult;
		}

		// Every frame position needs one frame with the right glow flag and item. Extra frames
		// elsewhere are ignored.
		for (RelativePos framePos : structure.itemFramePositions()) {
			boolean found = snapshot.itemFrames().stream()
					.anyMatch(frame -> frame.relativePos().equals(framePos)
							&& frame.glowing() == structure.glowingItemFrames()
							&& structure.itemFrameItemId().equals(frame.itemId()));
			if (!found) {
				return ValidationResult.invalid(AnchorStatus.INACTIVE_MISSING_FRAME, "missing or incorrect item frame at " + framePos, framePos);
			}
		}

		return ValidationResult.valid(structure, rotation);
	}

	/**
	 * An unloaded chunk counts as recognizable, so nothing is reported as gone without data.
	 */
	public boolean hasRecognizableParts(AnchorStructure structure, ValidationSnapshot snapshot) {
		if (!snapshot.chunkLoaded()) {
			return true;
		}
		// Only cells that expect a placed block count, judged by block id alone. Required-air and
		// decoration cells are skipped.
		boolean hasExpectedBlock = structure.cells().stream()
				.filter(cell -> cell.kind() != CellKind.REQUIRED_AIR && cell.kind() != CellKind.DECORATION_POCKET)
				.anyMatch(cell -> cell.blockId().equals(snapshot.blockAt(cell.relativePos()).blockId()));
		if (hasExpectedBlock) {
			return true;
		}
		// Failing that, one matching frame at any expected frame position is enough.
		return snapshot.itemFrames().stream().anyMatch(frame ->
				structure.itemFramePositions().contains(frame.relativePos())
						&& frame.glowing() == structure.glowingItemFrames()
						&& structure.itemFrameItemId().equals(frame.itemId()));
	}

	/**
	 * Returns null when the cell passes. Support cells accept any non-air block. Barrel and
	 * decoration cells always pass here.
	 */
	private ValidationResult validateCell(StructureCell cell, BlockSnapshot block, Map<RelativePos, CandleRequirement> candleRequirements, Map<RelativePos, StructureCell> expectedCells) {
		return switch (cell.kind()) {
			case REQUIRED_BLOCK -> validateRequiredBlock(cell, block, expectedCells);
			case REQUIRED_SUPPORT -> block.isAir()
					? ValidationResult.invalid(AnchorStatus.INACTIVE_MISSING_BLOCK, "required support block missing at " + cell.relativePos(), cell.relativePos())
					: null;
			case REQUIRED_BARREL -> null;
			case REQUIRED_AIR -> block.isAir()
					? null
					: ValidationResult.invalid(AnchorStatus.INACTIVE_AIR_BLOCKED, "required air pocket is blocked at " + cell.relativePos(), cell.relativePos());
			case DECORATION_POCKET -> null;
			case REQUIRED_CANDLE -> validateCandle(cell.relativePos(), block, candleRequirements);
		};
	}

	/**
	 * Passes if any single barrel cell holds its expected block. Otherwise it fails at the first
	 * barrel cell's position. A structure with no barrel cells returns null.
	 */
	private ValidationResult validateOptionalBarrels(AnchorStructure structure, ValidationSnapshot snapshot) {
		boolean hasBarrel = structure.cells().stream()
				.filter(cell -> cell.kind() == CellKind.REQUIRED_BARREL)
				.anyMatch(cell -> cell.blockId().equals(snapshot.blockAt(cell.relativePos()).blockId()));
		if (hasBarrel) {
			return null;
		}
		return structure.cells().stream()
				.filter(cell -> cell.kind() == CellKind.REQUIRED_BARREL)
				.findFirst()
				.map(cell -> ValidationResult.invalid(AnchorStatus.INACTIVE_BARREL_MISSING, "at least one barrel is required around the anchor", cell.relativePos()))
				.orElse(null);
	}

	/**
	 * Orientation is checked only once the block id matches.
	 */
	private ValidationResult validateRequiredBlock(StructureCell cell, BlockSnapshot block, Map<RelativePos, StructureCell> expectedCells) {
		ValidationResult wrongBlock = validateBlockId(cell, block, AnchorStatus.INACTIVE_WRONG_BLOCK, "expected " + cell.blockId() + " at ");
		if (wrongBlock != null) {
			return wrongBlock;
		}
		return validateRequiredState(cell, block, expectedCells);
	}

	private ValidationResult validateBlockId(StructureCell cell, BlockSnapshot block, AnchorStatus status, String prefix) {
		if (cell.blockId().equals(block.blockId())) {
			return null;
		}
		return ValidationResult.invalid(status, prefix + cell.relativePos(), cell.relativePos());
	}

	/**
	 * A cell whose facing and shape are both "all" accepts any orientation.
	 */
	private ValidationResult validateRequiredState(StructureCell cell, BlockSnapshot block, Map<RelativePos, StructureCell> expectedCells) {
		if ("all".equals(cell.facing()) && "all".equals(cell.stairShape())) {
			return null;
		}
		BlockState expected = expectedStates.stateFor(cell);
		if (expected.getBlock() instanceof StairBlock && expected.hasProperty(StairBlock.FACING)) {
			String expectedFacing = expected.getValue(StairBlock.FACING).getSerializedName();
			StairsShape expectedShape = expectedStairShape(cell, expected, expectedCells);
			// True only when facing and shape are both "auto" and neighbours make a corner. Then
			// facing is not compared and any non-straight shape is accepted. For example, a
			// derived OUTER_LEFT is also satisfied by an observed inner_right.
			boolean flexibleAutoCorner = "auto".equals(cell.facing()) && "auto".equals(cell.stairShape())
					&& expectedShape != StairsShape.STRAIGHT;
			// The half is checked even for flexible corners.
			if (expected.hasProperty(StairBlock.HALF)) {
				String expectedHalf = expected.getValue(StairBlock.HALF).getSerializedName();
				if (!expectedHalf.equals(block.stairHalf())) {
					return ValidationResult.invalid(AnchorStatus.INACTIVE_WRONG_BLOCK, "wrong stair half at " + cell.relativePos() + ", expected " + expectedHalf, cell.relativePos());
				}
			}
			// A facing of "all" skips the direction check; the shape can still be checked.
			if (!flexibleAutoCorner && !"all".equals(cell.facing()) && !expectedFacing.equals(block.facing())) {
				return ValidationResult.invalid(AnchorStatus.INACTIVE_WRONG_BLOCK, "wrong stair direction at " + cell.relativePos() + ", expected " + expectedFacing, cell.relativePos());
			}
			if (expected.hasProperty(StairBlock.SHAPE)) {
				if (flexibleAutoCorner && "straight".equals(block.stairShape())) {
					return ValidationResult.invalid(AnchorStatus.INACTIVE_WRONG_BLOCK, "wrong stair shape at " + cell.relativePos() + ", expected corner", cell.relativePos());
				}
				String expectedShapeName = expectedShape.getSerializedName();
				if (!flexibleAutoCorner && !"all".equals(cell.stairShape()) && !expectedShapeName.equals(block.stairShape())) {
					return ValidationResult.invalid(AnchorStatus.INACTIVE_WRONG_BLOCK, "wrong stair shape at " + cell.relativePos() + ", expected " + expectedShapeName, cell.relativePos());
				}
			}
		}
		// Shelves are checked for facing only.
		if (expected.getBlock() instanceof ShelfBlock && expected.hasProperty(ShelfBlock.FACING)) {
			String expectedFacing = expected.getValue(ShelfBlock.FACING).getSerializedName();
			if (!"all".equals(cell.facing()) && !expectedFacing.equals(block.facing())) {
				return ValidationResult.invalid(AnchorStatus.INACTIVE_WRONG_BLOCK, "wrong shelf direction at " + cell.relativePos() + ", expected " + expectedFacing, cell.relativePos());
			}
		}
		return null;
	}

	/**
	 * An explicit shape is taken from the factory state. For "auto", the shape depends on expected
	 * neighbours, not the world. A perpendicular stair in front gives an outer corner. Otherwise a
	 * perpendicular stair behind gives an inner corner. Otherwise the stair is straight. Example:
	 * a stair facing north with a west-facing stair one step north is OUTER_LEFT, because west is
	 * north's counter-clockwise turn.
	 */
	private StairsShape expectedStairShape(
			StructureCell cell,
			BlockState expected,
			Map<RelativePos, StructureCell> expectedCells
	) {
		if (!"auto".equals(cell.stairShape())) {
			return expected.getValue(StairBlock.SHAPE);
		}
		Direction facing = expected.getValue(StairBlock.FACING);
		// The front is one step along the stair's facing at the same height.
		StructureCell front = expectedCells.get(offset(cell.relativePos(), facing));
		if (isExpectedStair(front)) {
			Direction frontFacing = facing(front);
			if (frontFacing.getAxis() != facing.getAxis()) {
				return frontFacing == facing.getCounterClockWise()
						? StairsShape.OUTER_LEFT
						: StairsShape.OUTER_RIGHT;
			}
		}
		StructureCell back = expectedCells.get(offset(cell.relativePos(), facing.getOpposite()));
		if (isExpectedStair(back)) {
			Direction backFacing = facing(back);
			if (backFacing.getAxis() != facing.getAxis()) {
				return backFacing == facing.getCounterClockWise()
						? StairsShape.INNER_LEFT
						: StairsShape.INNER_RIGHT;
			}
		}
		return StairsShape.STRAIGHT;
	}

	/**
	 * A neighbour outside the layout (null) never counts as a stair.
	 */
	private boolean isExpectedStair(StructureCell cell) {
		return cell != null && BlockIds.block(cell.blockId()) instanceof StairBlock;
	}

	private Direction facing(StructureCell cell) {
		return expectedStates.stateFor(cell).getValue(StairBlock.FACING);
	}

	/**
	 * Moves horizontally only; y is unchanged.
	 */
	private RelativePos offset(RelativePos pos, Direction direction) {
		return new RelativePos(pos.x() + direction.getStepX(), pos.y(), pos.z() + direction.getStepZ());
	}

	/**
	 * A candle cell without a stored requirement passes whatever occupies it. Checks run in order:
	 * empty, then wrong type, then too few. For example, a minimum of 3 with 2 candles placed
	 * gives INACTIVE_CANDLE_TOO_FEW.
	 */
	private ValidationResult validateCandle(RelativePos pos, BlockSnapshot block, Map<RelativePos, CandleRequirement> candleRequirements) {
		CandleRequirement requirement = candleRequirements.get(pos);
		if (requirement == null) {
			return null;
		}
		if (block.isAir()) {
			return ValidationResult.invalid(AnchorStatus.INACTIVE_CANDLE_MISSING, "candle missing at " + pos, pos);
		}
		if (!requirement.blockId().equals(block.blockId())) {
			return ValidationResult.invalid(AnchorStatus.INACTIVE_CANDLE_WRONG_TYPE, "wrong candle type at " + pos, pos);
		}
		if (block.candleCount() < requirement.minCount()) {
			return ValidationResult.invalid(AnchorStatus.INACTIVE_CANDLE_TOO_FEW, "too few candles at " + pos, pos);
		}
		return null;
	}
}
