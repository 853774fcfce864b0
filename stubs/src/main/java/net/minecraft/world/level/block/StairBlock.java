// Stand-in for Minecraft's StairBlock: facing, half and shape properties.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<Half> HALF = EnumProperty.create("half", Half.values());
    public static final EnumProperty<StairsShape> SHAPE = EnumProperty.create("shape", StairsShape.values());

    public StairBlock() {
        super(defaults());
    }

    /**
     * The real stair block also has a waterlogged property, left out here.
     */
    private static Map<Property<?>, Object> defaults() {
        LinkedHashMap<Property<?>, Object> defaults = new LinkedHashMap<>();
        defaults.put(FACING, Direction.NORTH);
        defaults.put(HALF, Half.BOTTOM);
        defaults.put(SHAPE, StairsShape.STRAIGHT);
        return defaults;
    }
}
