// Stand-in for Minecraft's Block: a block type with its properties and default state.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_ALL = 3;
    private final List<Property<?>> properties;
    private final BlockState defaultState;

    public Block() {
        this(Map.of());
    }

    protected Block(Map<Property<?>, Object> defaults) {
        this.properties = List.copyOf(defaults.keySet());
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        defaults.forEach((property, value) -> values.put(property.getName(), value));
        // Only the default state is built; Minecraft builds a state for every combination of
        // property values.
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public boolean isAir() {
        return this == Blocks.AIR;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
