/*
 * Carries a client's edit of an anchor's marker, meaning its name plus colour and icon given as
 * string ids, sent under attunedanchors:update_anchor; the receiving side turns those ids into
 * typed values.
 */
package eu.rennerel.attunedanchors.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UpdateAnchorPayload(UUID id, String name, String color, String icon) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateAnchorPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("attunedanchors", "update_anchor"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateAnchorPayload> CODEC =
            StreamCodec.of((buffer, payload) -> payload.write(buffer), UpdateAnchorPayload::read);

    /**
     * Fields are read in exactly the order write emits them and with the same caps, 64 characters
     * for the name and 32 each for colour and icon; changing one side without the other misreads
     * every later field.
     */
    private static UpdateAnchorPayload read(RegistryFriendlyByteBuf buffer) {
        return new UpdateAnchorPayload(buffer.readUUID(), buffer.readUtf(64), buffer.readUtf(32), buffer.readUtf(32));
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(id);
        buffer.writeUtf(name, 64);
        buffer.writeUtf(color, 32);
        buffer.writeUtf(icon, 32);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
