/*
 * Places and removes anchor structures in a server level, using the cell layout that
 * AnchorStructures supplies for each anchor type. build checks every cell that must be free,
 * writes blocks by cell kind, places randomly sized unlit candles and hangs item frames that face
 * outward. The candle list it returns is the form that setCandlesLit later reads back through a
 * WaypointRecord. despawn rebuilds the layout from the record's type and rotation, removes the
 * frames first and then breaks the blocks. Block states come from one StructureBlockStateFactory,
 * and one static Random picks candle colour and count.
 */
package eu.rennerel.attunedanchors.world;

import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.model.WaypointRecord;
import eu.rennerel.attunedanchors.structure.AnchorStructure;
import eu.rennerel.attunedanchors.structure.AnchorStructures;
import eu.rennerel.attunedanchors.structure.CellKind;
import eu.rennerel.attunedanchors.structure.StructureCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class AnchorBuilder {
    /**
     * Shared by all builders, so the candle colour and count chosen are not reproducible from run
     * to run.
     */
    private static final Random RANDOM = new Random();
    private final StructureBlockStateFactory blockStates = new StructureBlockStateFactory();

    /**
     * Returns a failure before any block is written if a checked cell is blocked; otherwise
     * everything is placed in one pass. The layout is used exactly as AnchorStructures.forType
     * returns it, with no rotation applied here.
     */
    public BuildResult build(ServerLevel level, BlockPos origin, AnchorType type) {
        AnchorStructure structure = AnchorStructures.forType(type);
        // Holds the "x y z" coordinates of the first cell that is neither air nor replaceable, or
        // null when every checked cell is free.
        String blocked = firstBlockedPosition(level, origin, structure);
        if (blocked != null) {
            return BuildResult.failure("Cannot build waypoint: the required structure area is blocked at " + blocked + ".");
        }
        for (StructureCell cell : structure.cells()) {
            BlockPos pos = WorldPositions.absolute(origin, cell.relativePos());
            // Required blocks, barrels and configured decoration pockets overwrite what is there,
            // because the check above already found those cells free or replaceable.
            if (cell.kind() == CellKind.REQUIRED_BLOCK || cell.kind() == CellKind.REQUIRED_BARREL || isConfiguredDecoration(cell)) {
                level.setBlock(pos, blockStates.stateFor(cell), Block.UPDATE_ALL);
            } else if (cell.kind() == CellKind.REQUIRED_SUPPORT && level.getBlockState(pos).isAir()) {
                level.setBlock(pos, blockStates.stateFor(cell), Block.UPDATE_ALL);
            } else if (cell.kind() == CellKind.REQUIRED_AIR) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The loop above writes nothing for candle cells; spawnCandles fills them and records the
        // colour and count it chose for each one.
        ArrayList<CandleRequirement> candles = spawnCandles(level, origin, structure);
        for (RelativePos framePos : structure.itemFramePositions()) {
            BlockPos pos = WorldPositions.absolute(origin, framePos);
            // Uses the same outward direction that StructureWorldAdapter.frames requires when it
            // reads frames back.
            Direction direction = WorldPositions.outwardFromCenter(framePos);
            ItemFrame frame = structure.glowingItemFrames()
                    ? new GlowItemFrame(level, pos, direction)
                    : new ItemFrame(level, pos, direction);
            // An unknown item id resolves to air through BlockIds.item, which leaves the frame
            // empty.
            frame.setItem(new ItemStack(BlockIds.item(structure.itemFrameItemId())), false);
            level.addFreshEntity(frame);
        }
        return BuildResult.success(structure, candles);
    }

    /**
     * Lets broken blocks drop their items.
     */
    public void despawn(ServerLevel level, WaypointRecord record) {
        despawn(level, record, true);
    }

    public void despawn(ServerLevel level, WaypointRecord record, boolean dropItems) {
        // The record's rotation is applied so that the cells line up with the blocks that were
        // placed.
        AnchorStructure structure = AnchorStructures.forType(record.type()).rotateClockwise(record.rotation());
        BlockPos origin = new BlockPos(record.x(), record.y(), record.z());
        // Frames are removed before the blocks they hang on are broken.
        removeItemFrames(level, origin, structure);
        for (StructureCell cell : structure.cells()) {
            // Required blocks and candle cells are broken whatever block is there now.
            if (cell.kind() == CellKind.REQUIRED_BLOCK || cell.kind() == CellKind.REQUIRED_CANDLE) {
                level.destroyBlock(WorldPositions.absolute(origin, cell.relativePos()), dropItems);
            } else if (cell.kind() == CellKind.REQUIRED_BARREL || cell.kind() == CellKind.REQUIRED_SUPPORT) {
                BlockPos pos = WorldPositions.absolute(origin, cell.relativePos());
                if (cell.blockId().equals(BlockIds.blockId(level.getBlockState(pos)))) {
                    level.destroyBlock(pos, dropItems);
                }
            }
        }
    }

    /**
     * For every frame position this scans all entities in the level and kills any item frame at
     * that block, whatever item it holds and whether or not it glows.
     */
    private void removeItemFrames(ServerLevel level, BlockPos origin, AnchorStructure structure) {
        for (RelativePos framePos : structure.itemFramePositions()) {
            BlockPos pos = WorldPositions.absolute(origin, framePos);
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof ItemFrame && entity.blockPosition().equals(pos)) {
                    entity.kill(level);
                }
            }
        }
    }

    /**
     * Gives each candle cell a candle colour picked by anchor type and a count of 1 to 4, unlit,
     * and returns one CandleRequirement per candle cell in cell order.
     */
    public ArrayList<CandleRequirement> spawnCandles(ServerLevel level, BlockPos origin, AnchorStructure structure) {
        ArrayList<CandleRequirement> candles = new ArrayList<>();
        for (StructureCell cell : structure.cells()) {
            if (cell.kind() != CellKind.REQUIRED_CANDLE) {
                continue;
            }
            BlockPos pos = WorldPositions.absolute(origin, cell.relativePos());
            Block candle = randomCandle(structure.type());
            // nextInt(4) returns 0 to 3, so the count is 1 to 4, which is the range of
            // CandleBlock.CANDLES.
            int count = RANDOM.nextInt(4) + 1;
            BlockState state = candle.defaultBlockState().setValue(CandleBlock.CANDLES, count).setValue(CandleBlock.LIT, false);
            level.setBlock(pos, state, Block.UPDATE_ALL);
            // The position is stored relative to the origin; setCandlesLit resolves it against the
            // origin held in the record.
            candles.add(new CandleRequirement(cell.relativePos(), BlockIds.blockId(state), count, false));
        }
        return candles;
    }

    /**
     * Sets LIT on each recorded position. Positions whose block no longer has a LIT property, such
     * as a broken candle, are skipped, so no block is created there, and the candle colour is not
     * checked.
     */
    public void setCandlesLit(ServerLevel level, WaypointRecord record, boolean lit) {
        BlockPos origin = new BlockPos(record.x(), record.y(), record.z());
        for (CandleRequirement candle : record.candleRequirements()) {
            BlockPos pos = WorldPositions.absolute(origin, candle.relativePos());
            BlockState state = level.getBlockState(pos);
            if (state.hasProperty(CandleBlock.LIT)) {
                level.setBlock(pos, state.setValue(CandleBlock.LIT, lit), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Applies the same free-or-replaceable test as firstBlockedPosition, but only to candle cells;
     * returns true when the layout has no candle cells.
     */
    public boolean canSpawnCandles(ServerLevel level, BlockPos origin, AnchorStructure structure) {
        for (StructureCell cell : structure.cells()) {
            if (cell.kind() != CellKind.REQUIRED_CANDLE) {
                continue;
            }
            BlockState state = level.getBlockState(WorldPositions.absolute(origin, cell.relativePos()));
            if (!state.isAir() && !state.canBeReplaced()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unconfigured pockets are skipped because build leaves them untouched, and supports because
     * build fills them only where there is air. Air cells and candle cells are checked, so they
     * must also be air or replaceable.
     */
    private String firstBlockedPosition(ServerLevel level, BlockPos origin, AnchorStructure structure) {
        for (StructureCell cell : structure.cells()) {
            if ((cell.kind() == CellKind.DECORATION_POCKET && !isConfiguredDecoration(cell)) || cell.kind() == CellKind.REQUIRED_SUPPORT) {
                continue;
            }
            BlockPos pos = WorldPositions.absolute(origin, cell.relativePos());
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.canBeReplaced()) {
                return pos.getX() + " " + pos.getY() + " " + pos.getZ();
            }
        }
        return null;
    }

    /**
     * A pocket counts as configured only with a non-null, non-blank id other than "minecraft:air";
     * build then places it like a required block.
     */
    private boolean isConfiguredDecoration(StructureCell cell) {
        return cell.kind() == CellKind.DECORATION_POCKET
                && cell.blockId() != null
                && !cell.blockId().isBlank()
                && !"minecraft:air".equals(cell.blockId());
    }

    /**
     * LOCAL anchors get a white or plain candle and every other type a black or gray one, each
     * with even odds.
     */
    private Block randomCandle(AnchorType type) {
        if (type == AnchorType.LOCAL) {
            return RANDOM.nextBoolean() ? Blocks.WHITE_CANDLE : Blocks.CANDLE;
        }
        return RANDOM.nextBoolean() ? Blocks.BLACK_CANDLE : Blocks.GRAY_CANDLE;
    }

    /**
     * On failure structure is null and candles is an empty list; on success the message is "ok".
     */
    public record BuildResult(boolean success, String message, AnchorStructure structure, List<CandleRequirement> candles) {
        public static BuildResult success(AnchorStructure structure, List<CandleRequirement> candles) {
            return new BuildResult(true, "ok", structure, candles);
        }

        public static BuildResult failure(String message) {
            return new BuildResult(false, message, null, List.of());
        }
    }
}
