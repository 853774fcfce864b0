/*
 * Converts between string ids and registry blocks and items, falling back to air when an id cannot
 * be parsed or resolved, so callers get a usable value instead of an exception.
 */
package eu.rennerel.attunedanchors.world;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockIds {
    private BlockIds() {
    }

    /**
     * Parse errors on malformed ids are caught here, so a bad id in a layout places air instead of
     * aborting a build.
     */
    public static Block block(String blockId) {
        try {
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
            return block == null ? Blocks.AIR : block;
        } catch (RuntimeException exception) {
            return Blocks.AIR;
        }
    }

    public static Item item(String itemId) {
        try {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId));
            return item == null ? Items.AIR : item;
        } catch (RuntimeException exception) {
            return Items.AIR;
        }
    }

    /**
     * The inverse of block(): returns the namespaced id string that cells and candle requirements
     * compare against.
     */
    public static String blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }
}
