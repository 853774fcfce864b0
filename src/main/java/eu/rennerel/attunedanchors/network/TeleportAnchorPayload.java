/*
 * Carries a client's request to teleport to one anchor, naming it only by UUID under the channel
 * attunedanchors:teleport_anchor.
 */
package eu.rennerel.attunedanchors.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TeleportAnchorPayload(UUID id) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TeleportAnchorPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("attunedanchors", "teleport_anchor"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportAnchorPayload> CODEC =
            StreamCodec.of(
                    (buffer, payload) -> buffer.writeUUID(payload.id()),
                    buffer -> new TeleportAnchorPayload(buffer.readUUID())
            );

    /**
     * Returning the shared TYPE constant is what ties each instance back to its channel id and the
     * CODEC registered for it.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
