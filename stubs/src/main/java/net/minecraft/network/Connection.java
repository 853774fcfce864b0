// Stand-in for Minecraft's Connection: the in-process link between a player's client and the server, as encoded packets.
package net.minecraft.network;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.resources.Identifier;

public final class Connection {
    public final Queue<Packet> toClient = new ConcurrentLinkedQueue<>();
    public final Queue<Packet> toServer = new ConcurrentLinkedQueue<>();
    // The payload types the client registered receivers for; empty for a client without the mod.
    public final Set<Identifier> clientChannels;

    public Connection(Set<Identifier> clientChannels) {
        this.clientChannels = Set.copyOf(clientChannels);
    }

    public record Packet(Identifier type, byte[] data) {
    }
}
