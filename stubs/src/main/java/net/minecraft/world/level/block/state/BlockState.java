// Stand-in for Minecraft's BlockState: a block with values for its properties; setValue gives a new state.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<String, Object> values;

    public BlockState(Block block, Map<String, Object> values) {
        this.block = block;
        this.values = new TreeMap<>(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean hasProperty(Property<?> property) {
        return block.getProperties().contains(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!hasProperty(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        }
        return (T) values.get(property.getName());
    }

    public <T, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!hasProperty(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + block);
        }
        TreeMap<String, Object> changed = new TreeMap<>(values);
        changed.put(property.getName(), value);
        return new BlockState(block, changed);
    }

    public boolean isAir() {
        return block.isAir();
    }

    /**
     * Only air is replaceable here, where the real state also lets blocks such as plants, water
     * and snow layers be placed over.
     */
    public boolean canBeReplaced() {
        return block.isAir();
    }

    /**
     * Collision is only empty or full here; real shapes follow the block's geometry, as for
     * stairs, walls and candles.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return new VoxelShape(block.isAir());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        if (values.isEmpty()) {
            return block.toString();
        }
        return block + block.getProperties().stream()
                .sorted(java.util.Comparator.comparing(Property::getName))
                .map(property -> property.getName() + "=" + ((Property) property).getName(values.get(property.getName())))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }
}
