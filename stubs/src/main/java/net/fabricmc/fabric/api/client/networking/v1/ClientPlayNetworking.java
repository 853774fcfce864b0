// Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static void send(CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistry.serverboundPlay().encode(payload);
        Minecraft.getInstance().connection.toServer.add(new Connection.Packet(payload.type().id(), data));
    }

    // The host's part: hand a packet from the server to its receiver, decoded through the registered codec.
    @SuppressWarnings("unchecked")
    public static void receive(Minecraft client, Connection.Packet packet) {
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(packet.type(), packet.data());
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.type());
        if (handler != null) {
            // Runs the handler at once on whatever thread calls receive; Fabric runs play payload
            // handlers on the client thread.
            handler.receive(payload, new Context(client));
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Offers only client and player; Fabric's context also has responseSender().
     */
    public record Context(Minecraft client) {
        public LocalPlayer player() {
            return client.player;
        }
    }
}
