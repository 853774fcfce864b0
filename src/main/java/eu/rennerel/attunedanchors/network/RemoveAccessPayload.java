/*
 * Carries a client's request to strip one player name from an anchor's access list, sent under the
 * channel attunedanchors:remove_access.
 */
package eu.rennerel.attunedanchors.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RemoveAccessPayload(UUID id, String playerName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RemoveAccessPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("attunedanchors", "remove_access"));

    /**
     * The UUID goes first and the name second, and the decoder reads in that same order; the name
     * is capped at 64 characters on both sides, so a longer name fails to encode and a longer
     * incoming one fails to decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveAccessPayload> CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                        buffer.writeUUID(payload.id());
                        buffer.writeUtf(payload.playerName(), 64);
                    },
                    buffer -> new RemoveAccessPayload(buffer.readUUID(), buffer.readUtf(64))
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
