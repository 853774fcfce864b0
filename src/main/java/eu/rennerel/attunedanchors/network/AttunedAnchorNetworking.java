/*
 * Wires the anchor network channels: it registers the one server-to-client anchor list payload and
 * the four client-to-server request payloads with their codecs, then routes each incoming request
 * to the anchor manager on behalf of the player who sent it.
 */
package eu.rennerel.attunedanchors.network;

import eu.rennerel.attunedanchors.AttunedAnchorManager;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class AttunedAnchorNetworking {
    private AttunedAnchorNetworking() {
    }

    /**
     * Each receiver is attached only after its payload type and codec are registered above, the
     * order Fabric's networking API expects, and every handler captures the same manager instance
     * passed in here.
     */
    public static void register(AttunedAnchorManager manager) {
        PayloadTypeRegistry.clientboundPlay().register(VisibleAnchorsPayload.TYPE, VisibleAnchorsPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(UpdateAnchorPayload.TYPE, UpdateAnchorPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DeleteAnchorPayload.TYPE, DeleteAnchorPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RemoveAccessPayload.TYPE, RemoveAccessPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TeleportAnchorPayload.TYPE, TeleportAnchorPayload.CODEC);

        // Colour and icon arrive as plain string ids and are converted with byId here, so the
        // manager receives typed marker values rather than raw strings from the client.
        ServerPlayNetworking.registerGlobalReceiver(UpdateAnchorPayload.TYPE, (payload, context) ->
                manager.updateMarkerSettings(
                        context.player(),
                        payload.id(),
                        payload.name(),
                        MarkerColor.byId(payload.color()),
                        MarkerIcon.byId(payload.icon())));

        ServerPlayNetworking.registerGlobalReceiver(DeleteAnchorPayload.TYPE, (payload, context) ->
                manager.deleteAnchor(context.player(), payload.id()));

        ServerPlayNetworking.registerGlobalReceiver(RemoveAccessPayload.TYPE, (payload, context) ->
                manager.removeAccessName(context.player(), payload.id(), payload.playerName()));

        ServerPlayNetworking.registerGlobalReceiver(TeleportAnchorPayload.TYPE, (payload, context) ->
                manager.teleportToAnchor(context.player(), payload.id()));
    }
}
