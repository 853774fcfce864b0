// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers, and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.connection.clientChannels.contains(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistry.clientboundPlay().encode(payload);
        player.connection.connection.toClient.add(new Connection.Packet(payload.type().id(), data));
    }

    // The host's part: hand a packet a client sent to its receiver, decoded through the registered codec.
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, Connection.Packet packet) {
        CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(packet.type(), packet.data());
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.type());
        if (handler != null) {
            // Runs the handler at once on whatever thread calls receive; Fabric runs play payload
            // handlers on the server thread.
            handler.receive(payload, new Context(player));
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Offers only player and server; Fabric's context also has responseSender().
     */
    public record Context(ServerPlayer player) {
        public MinecraftServer server() {
            return player.level().getServer();
        }
    }
}
