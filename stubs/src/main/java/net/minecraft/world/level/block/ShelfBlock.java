// Stand-in for Minecraft's ShelfBlock: a horizontal facing property (the same one stairs use).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ShelfBlock extends Block {
    public static final EnumProperty<Direction> FACING = StairBlock.FACING;

    public ShelfBlock() {
        super(Map.of(FACING, Direction.NORTH));
    }
}
