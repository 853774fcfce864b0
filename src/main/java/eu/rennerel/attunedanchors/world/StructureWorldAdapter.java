/*
 * Reads the world around an anchor origin into a ValidationSnapshot of block properties and
 * outward-facing item frames, for comparison with structure layouts. snapshot records every
 * position in the layout's bounding box, not only its cells. It returns an empty snapshot flagged
 * false when any covered chunk or its entities are not loaded. snapshotForType and snapshotForAny
 * widen the box by merging all four rotations of one or several layouts before reading.
 * candleRequirements reads back the candles actually present, in the same form AnchorBuilder
 * records them.
 */
package eu.rennerel.attunedanchors.world;

import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.structure.AnchorStructure;
import eu.rennerel.attunedanchors.structure.CellKind;
import eu.rennerel.attunedanchors.structure.StructureCell;
import eu.rennerel.attunedanchors.validation.BlockSnapshot;
import eu.rennerel.attunedanchors.validation.FrameSnapshot;
import eu.rennerel.attunedanchors.validation.ValidationSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class StructureWorldAdapter {
    private StructureWorldAdapter() {
    }

    /**
     * The bounds cover both cells and frame positions, and the stored candle list is passed
     * through unchanged in both outcomes.
     */
    public static ValidationSnapshot snapshot(ServerLevel level, BlockPos origin, AnchorStructure structure, List<CandleRequirement> storedCandles) {
        Bounds bounds = Bounds.of(structure);
        // When any chunk in the box, or its entities, is not loaded, this returns empty blocks and
        // frames with the flag false, so nothing is read from a partly loaded area.
        if (!hasChunksLoaded(level, origin, bounds)) {
            return new ValidationSnapshot(Map.of(), List.of(), storedCandles, false);
        }
        Map<RelativePos, BlockSnapshot> blocks = new HashMap<>();
        // Every position in the box is stored, including positions no cell names; bounds of x
        // -2..2, y 0..3 and z -2..2 give 5·4·5 = 100 entries keyed by relative position.
        for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
            for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    RelativePos relativePos = new RelativePos(x, y, z);
                    blocks.put(relativePos, snapshotBlock(level.getBlockState(WorldPositions.absolute(origin, relativePos))));
                }
            }
        }
        return new ValidationSnapshot(blocks, frames(level, origin, bounds), storedCandles, true);
    }

    /**
     * The box becomes the union of all four rotations, so one read covers the structure however it
     * was rotated.
     */
    public static ValidationSnapshot snapshotForType(ServerLevel level, BlockPos origin, AnchorStructure structure, List<CandleRequirement> storedCandles) {
        return snapshot(level, origin, unionRotations(structure), storedCandles);
    }

    /**
     * structures must not be empty, because getFirst throws on an empty list. Cells from every
     * layout and rotation are concatenated, duplicates included. snapshot uses the combined layout
     * only for its bounds, so the type, item id and glow flag taken from the first layout do not
     * change the result.
     */
    public static ValidationSnapshot snapshotForAny(ServerLevel level, BlockPos origin, List<AnchorStructure> structures, List<CandleRequirement> storedCandles) {
        AnchorStructure combined = new AnchorStructure(
                structures.getFirst().type(),
                structures.stream()
                        .flatMap(structure -> Stream.of(0, 1, 2, 3)
                                .flatMap(rotation -> structure.rotateClockwise(rotation).cells().stream()))
                        .toList(),
                structures.stream()
                        .flatMap(structure -> Stream.of(0, 1, 2, 3)
                                .flatMap(rotation -> structure.rotateClockwise(rotation).itemFramePositions().stream()))
                        .toList(),
                structures.getFirst().itemFrameItemId(),
                structures.getFirst().glowingItemFrames());
        return snapshot(level, origin, combined, storedCandles);
    }

    public static List<FrameSnapshot> frames(ServerLevel level, BlockPos origin, Bounds bounds) {
        ArrayList<FrameSnapshot> frames = new ArrayList<>();
        // Blocks occupy whole units, so each maximum gets +1. The box is then grown by 0.35 to
        // catch frame entities whose bounding box only touches its edge.
        AABB area = new AABB(
                origin.getX() + bounds.minX(),
                origin.getY() + bounds.minY(),
                origin.getZ() + bounds.minZ(),
                origin.getX() + bounds.maxX() + 1,
                origin.getY() + bounds.maxY() + 1,
                origin.getZ() + bounds.maxZ() + 1).inflate(0.35D);
        for (ItemFrame frame : level.getEntitiesOfClass(ItemFrame.class, area)) {
            BlockPos pos = frame.blockPosition();
            RelativePos relativePos = new RelativePos(pos.getX() - origin.getX(), pos.getY() - origin.getY(), pos.getZ() - origin.getZ());
            // Frames whose block position is outside the exact bounds, or that do not face outward
            // from the centre the way AnchorBuilder hangs them, are ignored.
            if (!bounds.contains(relativePos) || frame.getDirection() != WorldPositions.outwardFromCenter(relativePos)) {
                continue;
            }
            frames.add(new FrameSnapshot(
                    relativePos,
                    frame instanceof GlowItemFrame,
                    itemId(frame.getItem())));
        }
        return frames;
    }

    /**
     * Reads the candles actually present at the layout's candle cells. Empty or non-candle cells
     * are left out, so the list can be shorter than the number of candle cells, and the lit flag
     * is always stored as false.
     */
    public static List<CandleRequirement> candleRequirements(ServerLevel level, BlockPos origin, AnchorStructure structure) {
        ArrayList<CandleRequirement> candles = new ArrayList<>();
        for (StructureCell cell : structure.cells()) {
            if (cell.kind() != CellKind.REQUIRED_CANDLE) {
                continue;
            }
            BlockState state = level.getBlockState(WorldPositions.absolute(origin, cell.relativePos()));
            BlockSnapshot snapshot = snapshotBlock(state);
            if (state.hasProperty(CandleBlock.CANDLES) && snapshot.candleCount() > 0) {
                candles.add(new CandleRequirement(cell.relativePos(), snapshot.blockId(), snapshot.candleCount(), false));
            }
        }
        return candles;
    }

    /**
     * Properties a block does not have become 0, false or null, so any block state can be
     * snapshotted.
     */
    private static BlockSnapshot snapshotBlock(BlockState state) {
        int candles = state.hasProperty(CandleBlock.CANDLES) ? state.getValue(CandleBlock.CANDLES) : 0;
        boolean lit = state.hasProperty(CandleBlock.LIT) && state.getValue(CandleBlock.LIT);
        String facing = facing(state);
        String stairShape = state.hasProperty(StairBlock.SHAPE) ? state.getValue(StairBlock.SHAPE).getSerializedName() : null;
        String stairHalf = state.hasProperty(StairBlock.HALF) ? state.getValue(StairBlock.HALF).getSerializedName() : null;
        return new BlockSnapshot(BlockIds.blockId(state), candles, lit, facing, stairShape, stairHalf);
    }

    /**
     * Stair facing is checked before shelf facing, and the result is the lowercase serialized name
     * such as "north".
     */
    private static String facing(BlockState state) {
        if (state.hasProperty(StairBlock.FACING)) {
            return state.getValue(StairBlock.FACING).getSerializedName();
        }
        if (state.hasProperty(ShelfBlock.FACING)) {
            return state.getValue(ShelfBlock.FACING).getSerializedName();
        }
        return null;
    }

    /**
     * An empty stack is reported as "minecraft:air"; a frame built from an unknown item id
     * therefore reads back as "minecraft:air".
     */
    private static String itemId(ItemStack item) {
        if (item.isEmpty()) {
            return "minecraft:air";
        }
        return BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
    }

    private static AnchorStructure unionRotations(AnchorStructure structure) {
        return new AnchorStructure(
                structure.type(),
                Stream.of(0, 1, 2, 3)
                        .flatMap(rotation -> structure.rotateClockwise(rotation).cells().stream())
                        .toList(),
                Stream.of(0, 1, 2, 3)
                        .flatMap(rotation -> structure.rotateClockwise(rotation).itemFramePositions().stream())
                        .toList(),
                structure.itemFrameItemId(),
                structure.glowingItemFrames());
    }

    /**
     * Converts the box's x and z edges to chunk coordinates and requires every chunk between them.
     * For example, origin x 30 with minX -3 and maxX 3 spans blocks 27..33, which are chunks 1..2.
     * Y is not checked because a chunk covers the full height.
     */
    public static boolean hasChunksLoaded(ServerLevel level, BlockPos origin, Bounds bounds) {
        int minChunkX = SectionPos.blockToSectionCoord(origin.getX() + bounds.minX());
        int maxChunkX = SectionPos.blockToSectionCoord(origin.getX() + bounds.maxX());
        int minChunkZ = SectionPos.blockToSectionCoord(origin.getZ() + bounds.minZ());
        int maxChunkZ = SectionPos.blockToSectionCoord(origin.getZ() + bounds.maxZ());
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    return false;
                }
                // Entities load separately from blocks; without this check the frames could be
                // missing from a snapshot whose blocks are present.
                if (!level.areEntitiesLoaded(ChunkPos.pack(chunkX, chunkZ))) {
                    return false;
                }
            }
        }
        return true;
    }

    public record Bounds(int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        /**
         * An empty layout gives an all-zero box, which covers only the origin.
         */
        public static Bounds of(AnchorStructure structure) {
            List<RelativePos> positions = Stream.concat(
                    structure.cells().stream().map(StructureCell::relativePos),
                    structure.itemFramePositions().stream()).toList();
            int minX = positions.stream().mapToInt(RelativePos::x).min().orElse(0);
            int maxX = positions.stream().mapToInt(RelativePos::x).max().orElse(0);
            int minY = positions.stream().mapToInt(RelativePos::y).min().orElse(0);
            int maxY = positions.stream().mapToInt(RelativePos::y).max().orElse(0);
            int minZ = positions.stream().mapToInt(RelativePos::z).min().orElse(0);
            int maxZ = positions.stream().mapToInt(RelativePos::z).max().orElse(0);
            return new Bounds(minX, maxX, minY, maxY, minZ, maxZ);
        }

        /**
         * Inclusive at both ends on every axis; frames() relies on it to drop frames found only
         * through the inflated search box.
         */
        boolean contains(RelativePos pos) {
            return pos.x() >= minX && pos.x() <= maxX
                    && pos.y() >= minY && pos.y() <= maxY
                    && pos.z() >= minZ && pos.z() <= maxZ;
        }
    }
}
