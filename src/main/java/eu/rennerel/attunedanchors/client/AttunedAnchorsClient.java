/*
 * Client entry point that wires three paths. Server payloads replace ClientAnchorStore, the HUD
 * element renders last, and an end-of-tick handler turns the N key and right-clicks into screen
 * changes. The single static AnchorHud carries the hovered marker from rendering to the tick
 * handler.
 */
package eu.rennerel.attunedanchors.client;

import eu.rennerel.attunedanchors.client.screen.AnchorWaypointScreen;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class AttunedAnchorsClient implements ClientModInitializer {
    public static final KeyMapping.Category KEY_CATEGORY = new KeyMapping.Category(Identifier.fromNamespaceAndPath("attunedanchors", "attunedanchors"));
    public static final KeyMapping OPEN_WAYPOINTS = new KeyMapping("key.attunedanchors.open_waypoints", GLFW.GLFW_KEY_N, KEY_CATEGORY);

    private static final AnchorHud HUD = new AnchorHud();
    /**
     * Right-button state from the previous tick; holding the button therefore opens the editor
     * once, not every tick.
     */
    private boolean rightMouseWasDown;

    @Override
    public void onInitializeClient() {
        KeyMappingHelper.registerKeyMapping(OPEN_WAYPOINTS);

        ClientPlayNetworking.registerGlobalReceiver(VisibleAnchorsPayload.TYPE, (payload, context) -> ClientAnchorStore.replace(payload));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press. Each press closes the waypoint screen if it is open;
            // otherwise it opens one over the current screen when the server allows.
            while (OPEN_WAYPOINTS.consumeClick()) {
                if (client.screen instanceof AnchorWaypointScreen screen) {
                    screen.onClose();
                } else if (ClientAnchorStore.canOpenMenu()) {
                    client.setScreen(new AnchorWaypointScreen(client.screen));
                }
            }

            // Right-click on a hovered marker (edge-triggered) opens its edit screen
            boolean rightMouseDown = GLFW.glfwGetMouseButton(client.getWindow().handle(), GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
            // Needs no open screen and both server permissions. hoveredMarkerInMenuRange further
            // requires the marker to be under 10 blocks away.
            if (rightMouseDown && !rightMouseWasDown && client.screen == null && ClientAnchorStore.canOpenMenu() && ClientAnchorStore.canEditMarkers()) {
                HUD.hoveredMarkerInMenuRange().ifPresent(entry -> client.setScreen(AnchorWaypointScreen.openSingleEdit(null, entry.id())));
            }
            // Updated every tick, so a button held while a screen closes does not fire on release
            // of the screen.
            rightMouseWasDown = rightMouseDown;
        });

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("attunedanchors", "waypoints"), HUD::render);
    }
}
