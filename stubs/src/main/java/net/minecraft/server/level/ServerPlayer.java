// Stand-in for Minecraft's ServerPlayer: a joined player on the server; chat it receives is printed as [Name] text.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        message.getString().lines().forEach(line -> System.out.println("[" + getScoreboardName() + "] " + line));
    }

    /**
     * Relative flags are ignored: coordinates and rotation are always taken as absolute.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        setPos(x, y, z);
        setRot(yRot, xRot);
        return true;
    }
}
