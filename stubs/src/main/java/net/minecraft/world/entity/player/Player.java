// Stand-in for Minecraft's Player: an entity with a name.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final String name;

    protected Player(Level level, String name) {
        // Hashes the platform charset's bytes, where Minecraft uses UTF-8.
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }
}
