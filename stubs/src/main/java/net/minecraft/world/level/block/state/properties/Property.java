// Stand-in for Minecraft's block state Property: a named property with its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.util.StringRepresentable;

public class Property<T> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return value instanceof StringRepresentable named ? named.getSerializedName() : String.valueOf(value);
    }

    /**
     * Unlike the real property, which returns an Optional, an unknown name throws here.
     */
    public T getValue(String serialized) {
        return values.stream().filter(value -> getName(value).equals(serialized)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown value " + serialized + " for property " + name));
    }
}
