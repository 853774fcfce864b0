// Stand-in for Minecraft's DefaultedRegistry: ids to values, answering the default value for an unknown id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class DefaultedRegistry<T> {
    private final Identifier defaultKey;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    public DefaultedRegistry(String defaultKey) {
        this.defaultKey = Identifier.parse(defaultKey);
    }

    /**
     * Registering an id again overwrites it here, whereas the game's registry rejects duplicate
     * keys.
     */
    public <V extends T> V register(String id, V value) {
        Identifier key = Identifier.parse(id);
        byId.put(key, value);
        byValue.put(value, key);
        return value;
    }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value == null ? byId.get(defaultKey) : value;
    }

    public Identifier getKey(T value) {
        return byValue.getOrDefault(value, defaultKey);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }
}
