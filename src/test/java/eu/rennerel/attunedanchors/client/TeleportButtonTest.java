/*
 * An admin stands 300 blocks from a global anchor, opens the menu and clicks the action at 292 60.
 * The run must print the teleport message, close the screen and leave the player within four
 * blocks of the anchor.
 */
package eu.rennerel.attunedanchors.client;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.LauncherRun;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportButtonTest {
    @TempDir
    Path gameDir;

    @Test
    void teleportButtonMovesTheAdminNextToTheAnchorAndClosesTheMenu() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        String output = LauncherRun.client(gameDir,
                "tp Alex 300.5 64 0.5", "as Alex anchor spawn global blue diamond Hub",
                "tp Alex 0.5 64 0.5",
                "tick",
                "key n", "tick",
                "click 292 60",
                "tick");

        // The run echoes chat sent to a player with that player's name in brackets.
        assertTrue(output.contains("[Alex] Teleported to \"Hub\" attuned anchor."), output);
        assertNull(Minecraft.getInstance().screen);
        VisibleAnchorsPayload.Entry hub = ClientAnchorStore.all().getFirst();
        // A bound of 4 rather than 0 allows for the player being placed next to the anchor instead
        // of on it.
        assertTrue(ClientAnchorStore.distanceToPlayer(hub) < 4, "distance " + ClientAnchorStore.distanceToPlayer(hub));
    }
}
