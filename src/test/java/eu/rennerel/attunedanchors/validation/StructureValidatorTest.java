/*
 * Checks StructureValidator against the default LOCAL anchor structure. Each test calls buildLocal
 * to fill the blocks map and frames list with a complete build. It then changes single positions
 * and calls validate, which wraps them with CANDLES in a ValidationSnapshot and checks them
 * unrotated. Assertions read the status, failing position and message prefix of the reported
 * problem, and each step first undoes the previous fault. JUnit makes a new instance for each test
 * method, so the mutable fields start empty every time.
 */
package eu.rennerel.attunedanchors.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.structure.AnchorStructure;
import eu.rennerel.attunedanchors.structure.AnchorStructures;
import eu.rennerel.attunedanchors.structure.CellKind;
import eu.rennerel.attunedanchors.structure.StructureCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StructureValidatorTest {
    private static final AnchorStructure LOCAL = AnchorStructures.forType(AnchorType.LOCAL);
    /**
     * Four candle spots on the corners of the iron block's layer, two of each id, with minimum
     * counts 2, 1, 3 and 4; the same list feeds both buildLocal and every snapshot.
     */
    private static final List<CandleRequirement> CANDLES = List.of(
            new CandleRequirement(new RelativePos(-2, 0, -2), "minecraft:candle", 2, false),
            new CandleRequirement(new RelativePos(2, 0, -2), "minecraft:candle", 1, false),
            new CandleRequirement(new RelativePos(-2, 0, 2), "minecraft:white_candle", 3, false),
            new CandleRequirement(new RelativePos(2, 0, 2), "minecraft:white_candle", 4, false));
    private final StructureValidator validator = new StructureValidator();
    private final Map<RelativePos, BlockSnapshot> blocks = new HashMap<>();
    private final List<FrameSnapshot> frames = new ArrayList<>();

    // The default local anchor as a player builds it, block by block.
    private void buildLocal() {
        // Fills the outer ring of the 5 by 5 layer below the centre. Of its 16 cells the 4 corners
        // get polished diorite and the other 12 get barrels, while the inner 3 by 3 stays empty.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                boolean corner = Math.abs(x) == 2 && Math.abs(z) == 2;
                boolean edge = Math.abs(x) == 2 || Math.abs(z) == 2;
                if (edge) {
                    put(x, -1, z, corner ? "minecraft:polished_diorite" : "minecraft:barrel");
                }
            }
        }
        put(0, 0, 0, "minecraft:iron_block");
        // Each side stair faces the centre column; for example, the one at z -1 faces south,
        // toward +z.
        stair(0, 0, -1, "minecraft:polished_diorite_stairs", "south", "straight");
        stair(0, 0, 1, "minecraft:polished_diorite_stairs", "north", "straight");
        stair(-1, 0, 0, "minecraft:polished_diorite_stairs", "east", "straight");
        stair(1, 0, 0, "minecraft:polished_diorite_stairs", "west", "straight");
        stair(-1, 0, -1, "minecraft:quartz_stairs", "south", "outer_left");
        stair(1, 0, -1, "minecraft:quartz_stairs", "south", "outer_right");
        stair(-1, 0, 1, "minecraft:quartz_stairs", "north", "outer_right");
        stair(1, 0, 1, "minecraft:quartz_stairs", "north", "outer_left");
        put(0, 1, 0, "minecraft:quartz_pillar");
        // Shelves face away from the pillar; for example, the one at z -1 faces north.
        shelf(0, 1, -1, "north");
        shelf(0, 1, 1, "south");
        shelf(-1, 1, 0, "west");
        shelf(1, 1, 0, "east");
        put(0, 2, 0, "minecraft:quartz_pillar");
        put(0, 3, 0, "minecraft:diorite_wall");
        put(0, 4, 0, "minecraft:diorite_wall");
        // Candles go in with exactly their minimum count and unlit.
        CANDLES.forEach(candle -> blocks.put(candle.relativePos(), new BlockSnapshot(candle.blockId(), candle.minCount(), false, null, null, null)));
        // One non-glowing frame holding an ender pearl goes in for each structure frame position,
        // in the same order. everyFrameMustHoldTheConfiguredItemAndMatchGlowing relies on that
        // order.
        for (RelativePos pos : LOCAL.itemFramePositions()) {
            frames.add(new FrameSnapshot(pos, false, "minecraft:ender_pearl"));
        }
    }

    private void put(int x, int y, int z, String blockId) {
        blocks.put(new RelativePos(x, y, z), new BlockSnapshot(blockId, 0, false, null, null, null));
    }

    private void stair(int x, int y, int z, String blockId, String facing, String shape) {
        // Stairs always get the bottom half, so a top-half stair has to be put into blocks
        // directly.
        blocks.put(new RelativePos(x, y, z), new BlockSnapshot(blockId, 0, false, facing, shape, "bottom"));
    }

    private void shelf(int x, int y, int z, String facing) {
        blocks.put(new RelativePos(x, y, z), new BlockSnapshot("minecraft:pale_oak_shelf", 0, false, facing, null, null));
    }

    /**
     * Builds a fresh snapshot from the current maps on each call, so a test can change blocks and
     * validate again. Assertions that call it twice get the same result from unchanged data.
     */
    private ValidationResult validate() {
        return validator.validate(LOCAL, new ValidationSnapshot(blocks, frames, CANDLES, true), 0);
    }

    /**
     * An empty failedPos is compared as null, and the validator's message becomes the failure
     * text.
     */
    private static void assertInvalid(ValidationResult result, AnchorStatus status, RelativePos pos) {
        assertEquals(status, result.status(), result.message());
        assertEquals(pos, result.failedPos().orElse(null), result.message());
    }

    @Test
    void completeStructureIsValidAlsoWhenBuiltRotated() {
        buildLocal();
        assertTrue(validate().valid(), validate().message());

        // The default layout looks the same every quarter turn, so one extra block makes it asymmetric.
        RelativePos extra = new RelativePos(2, 1, 0);
        // The map only swaps the cell already listed at (2,1,0) for required stone. Every other
        // cell, the frame positions and the frame item stay as in LOCAL.
        AnchorStructure asymmetric = new AnchorStructure(AnchorType.LOCAL, LOCAL.cells().stream()
                .map(cell -> cell.relativePos().equals(extra) ? new StructureCell(extra, CellKind.REQUIRED_BLOCK, "minecraft:stone") : cell)
                .toList(), LOCAL.itemFramePositions(), LOCAL.itemFrameItemId(), false);
        put(2, 1, 0, "minecraft:stone");
        Map<RelativePos, BlockSnapshot> rotatedBlocks = new HashMap<>();
        // Turns the whole build one quarter clockwise, moving each position and facing; stair
        // shape and half are kept.
        blocks.forEach((pos, block) -> rotatedBlocks.put(pos.rotateClockwise(1), rotateFacing(block)));
        List<FrameSnapshot> rotatedFrames = frames.stream().map(frame -> new FrameSnapshot(frame.relativePos().rotateClockwise(1), false, frame.itemId())).toList();
        List<CandleRequirement> rotatedCandles = CANDLES.stream()
                .map(candle -> new CandleRequirement(candle.relativePos().rotateClockwise(1), candle.blockId(), candle.minCount(), false)).toList();
        ValidationSnapshot rotated = new ValidationSnapshot(rotatedBlocks, rotatedFrames, rotatedCandles, true);

        // The stone has moved with the turn, so the unrotated structure no longer matches. The
        // structure turned by one quarter, with 1 passed as the last argument, does match.
        assertFalse(validator.validate(asymmetric, rotated, 0).valid());
        assertTrue(validator.validate(asymmetric.rotateClockwise(1), rotated, 1).valid(), validator.validate(asymmetric.rotateClockwise(1), rotated, 1).message());
    }

    private static BlockSnapshot rotateFacing(BlockSnapshot block) {
        List<String> order = List.of("north", "east", "south", "west");
        // Steps facing one place round north, east, south, west; for example, south becomes west
        // and west wraps to north. Null stays null, and a value not in the list gives index -1,
        // hence north.
        String facing = block.facing() == null ? null : order.get((order.indexOf(block.facing()) + 1) % 4);
        return new BlockSnapshot(block.blockId(), block.candleCount(), block.lit(), facing, block.stairShape(), block.stairHalf());
    }

    @Test
    void wrongBlocksStairsAndShelvesAreReportedWhereTheyAre() {
        buildLocal();
        put(0, 0, 0, "minecraft:stone");
        // Replacing the iron block reports the wrong block at the centre itself.
        assertInvalid(validate(), AnchorStatus.INACTIVE_WRONG_BLOCK, new RelativePos(0, 0, 0));

        put(0, 0, 0, "minecraft:iron_block");
        // The side stair now faces away from the centre, so its direction is wrong although block,
        // shape and half are right.
        stair(0, 0, -1, "minecraft:polished_diorite_stairs", "north", "straight");
        assertInvalid(validate(), AnchorStatus.INACTIVE_WRONG_BLOCK, new RelativePos(0, 0, -1));
        assertTrue(validate().message().startsWith("wrong stair direction"), validate().message());

        stair(0, 0, -1, "minecraft:polished_diorite_stairs", "south", "straight");
        stair(1, 0, 1, "minecraft:quartz_stairs", "east", "outer_right");
        assertTrue(validate().valid(), "a corner stair may face either way: " + validate().message());
        // A straight shape on a corner fails on shape even though the facing is the expected one.
        stair(1, 0, 1, "minecraft:quartz_stairs", "north", "straight");
        assertTrue(validate().message().startsWith("wrong stair shape"), validate().message());

        stair(1, 0, 1, "minecraft:quartz_stairs", "north", "outer_left");
        blocks.put(new RelativePos(0, 0, 1), new BlockSnapshot("minecraft:polished_diorite_stairs", 0, false, "north", "straight", "top"));
        assertTrue(validate().message().startsWith("wrong stair half"), validate().message());

        stair(0, 0, 1, "minecraft:polished_diorite_stairs", "north", "straight");
        // The east shelf is turned to face west, toward the pillar.
        shelf(1, 1, 0, "west");
        assertTrue(validate().message().startsWith("wrong shelf direction"), validate().message());
    }

    @Test
    void barrelsSupportsAndAirPocketsAreRequired() {
        buildLocal();
        // This block sits above the corner candle's spot, where the structure wants air.
        put(-2, 1, -2, "minecraft:stone");
        assertInvalid(validate(), AnchorStatus.INACTIVE_AIR_BLOCKED, new RelativePos(-2, 1, -2));

        blocks.remove(new RelativePos(-2, 1, -2));
        // Removes the corner support under the candle at (2,0,2).
        blocks.remove(new RelativePos(2, -1, 2));
        assertInvalid(validate(), AnchorStatus.INACTIVE_MISSING_BLOCK, new RelativePos(2, -1, 2));

        // Plain stone in the corner slot passes, so any block counts as support there.
        put(2, -1, 2, "minecraft:stone");
        assertTrue(validate().valid(), "any block is a support: " + validate().message());
        // With only the barrel at (0,-1,2) left, the build still passes. Removing that one too
        // gives INACTIVE_BARREL_MISSING, and no position is checked.
        for (StructureCell cell : LOCAL.cells()) {
            if (cell.kind() == CellKind.REQUIRED_BARREL && !cell.relativePos().equals(new RelativePos(0, -1, 2))) {
                blocks.remove(cell.relativePos());
            }
        }
        assertTrue(validate().valid(), "one barrel is enough: " + validate().message());
        blocks.remove(new RelativePos(0, -1, 2));
        assertEquals(AnchorStatus.INACTIVE_BARREL_MISSING, validate().status());
    }

    @Test
    void candlesMustStayAsStored() {
        buildLocal();
        RelativePos pos = new RelativePos(-2, 0, 2);
        blocks.remove(pos);
        assertInvalid(validate(), AnchorStatus.INACTIVE_CANDLE_MISSING, pos);
        // The count of 3 meets the minimum here, so only the id is wrong.
        blocks.put(pos, new BlockSnapshot("minecraft:candle", 3, false, null, null, null));
        assertInvalid(validate(), AnchorStatus.INACTIVE_CANDLE_WRONG_TYPE, pos);
        // The id is right, but 2 is below the stored minimum of 3.
        blocks.put(pos, new BlockSnapshot("minecraft:white_candle", 2, false, null, null, null));
        assertInvalid(validate(), AnchorStatus.INACTIVE_CANDLE_TOO_FEW, pos);
        // More candles than the minimum, lit, is still valid.
        blocks.put(pos, new BlockSnapshot("minecraft:white_candle", 4, true, null, null, null));
        assertTrue(validate().valid(), validate().message());
    }

    @Test
    void everyFrameMustHoldTheConfiguredItemAndMatchGlowing() {
        buildLocal();
        RelativePos pos = LOCAL.itemFramePositions().getFirst();
        // Drops the frame at the first position; buildLocal added frames in itemFramePositions
        // order.
        frames.removeFirst();
        assertInvalid(validate(), AnchorStatus.INACTIVE_MISSING_FRAME, pos);
        // A glowing frame where a non-glowing one was stored still counts as missing.
        frames.add(new FrameSnapshot(pos, true, "minecraft:ender_pearl"));
        assertInvalid(validate(), AnchorStatus.INACTIVE_MISSING_FRAME, pos);
        frames.removeLast();
        // A frame holding the wrong item is also reported as missing.
        frames.add(new FrameSnapshot(pos, false, "minecraft:ender_eye"));
        assertInvalid(validate(), AnchorStatus.INACTIVE_MISSING_FRAME, pos);
    }
}
