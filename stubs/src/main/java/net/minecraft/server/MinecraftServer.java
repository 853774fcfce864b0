// Stand-in for Minecraft's MinecraftServer: one overworld, its players, commands and tasks, ticked on demand.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public final class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public WorldData getWorldData() {
        return new WorldData(worldDir.getFileName().toString());
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public int getPlayerCount() {
        return playerList.getPlayers().size();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Only the overworld is returned, where a Minecraft server also has the nether and the
        // end.
        return List.of(overworld);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    // Runs the task on the server thread, at the next tick.
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Nothing runs until this is called, and each call handles packets, then queued tasks, then
     * END_SERVER_TICK, where Minecraft ticks on its own thread.
     */
    public void tickServer() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            Connection.Packet packet;
            while ((packet = player.connection.connection.toServer.poll()) != null) {
                ServerPlayNetworking.receive(player, packet);
            }
        }
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
