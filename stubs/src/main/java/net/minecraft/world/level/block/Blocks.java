// Stand-in for Minecraft's Blocks: the blocks the mod and its default structures name, and a few plain ones to build with.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block GLASS = register("glass", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    /**
     * These are plain blocks with no properties here, whereas the real barrel, quartz pillar and
     * walls carry facing and open, axis, and wall-side properties.
     */
    public static final Block BARREL = register("barrel", new Block());
    public static final Block IRON_BLOCK = register("iron_block", new Block());
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block());
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block());
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new Block());
    public static final Block DIORITE_WALL = register("diorite_wall", new Block());
    public static final Block BLACKSTONE = register("blackstone", new Block());
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block());
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", new Block());
    public static final Block POLISHED_DIORITE_STAIRS = register("polished_diorite_stairs", new StairBlock());
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", new StairBlock());
    public static final Block RED_NETHER_BRICK_STAIRS = register("red_nether_brick_stairs", new StairBlock());
    public static final Block POLISHED_BLACKSTONE_STAIRS = register("polished_blackstone_stairs", new StairBlock());
    public static final Block PALE_OAK_SHELF = register("pale_oak_shelf", new ShelfBlock());
    public static final Block MANGROVE_SHELF = register("mangrove_shelf", new ShelfBlock());
    public static final Block CANDLE = register("candle", new CandleBlock());
    public static final Block WHITE_CANDLE = register("white_candle", new CandleBlock());
    public static final Block GRAY_CANDLE = register("gray_candle", new CandleBlock());
    public static final Block BLACK_CANDLE = register("black_candle", new CandleBlock());

    private Blocks() {
    }

    public static void bootstrap() {
        // Loading this class registers every block.
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register("minecraft:" + id, block);
    }
}
