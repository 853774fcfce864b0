// Stand-in for Minecraft's LocalPlayer: the client's copy of its own player (position and view).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public final class LocalPlayer extends Player {
    public LocalPlayer(String name) {
        super(null, name);
    }
}
