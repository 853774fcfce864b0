/*
 * Runs a client as Alex and checks that the client-side anchor store and the open menu reflect
 * what the server says Alex may see. A second run restarts on the same dir, and the store, kept in
 * this JVM, must empty once the anchor breaks.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.client.ClientAnchorStore;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncTest {
    @TempDir
    Path gameDir;

    @Test
    void moddedClientReceivesVisibleAnchorsAfterEachChange() throws Exception {
        // Default permissions grant the menu and spawn but not admin, so Alex cannot manage or
        // teleport.
        LauncherRun.writePermissions(gameDir, "{\"groups\": {\"default\": [\"attunedanchors.menu\", \"attunedanchors.command.spawn\"]}, \"players\": {}}");

        // "key n" is sent before the anchors exist, so the later entries must reach the client as
        // changes.
        LauncherRun.client(gameDir,
                "join Bea",
                "key n",
                "tick",
                "as Alex anchor spawn local red star Home",
                "as Bea anchor spawn local blue star Other",
                "put -2 63 -4 0 minecraft:name_tag Alex",
                "tick 20",
                "screenshot " + gameDir.resolve("menu.png"));

        // Read after the run ends; the store is static, so it still holds the last list sent.
        List<VisibleAnchorsPayload.Entry> anchors = ClientAnchorStore.all();
        assertTrue(ClientAnchorStore.canOpenMenu());
        assertEquals(1, anchors.size(), anchors.toString());
        VisibleAnchorsPayload.Entry home = anchors.getFirst();
        assertEquals("[L] Home", home.name());
        assertTrue(home.enabled() && home.hudVisibleByDefault() && !home.canManage() && !home.canTeleport(), home.toString());
        assertEquals(List.of("Alex"), home.users());
        // The open menu lists it under Local Anchors, in its colour.
        BufferedImage menu = Frames.read(gameDir.resolve("menu.png"));
        // Counts exact pixel colours in two GUI rectangles, which Frames scales by 2 to screen
        // pixels; more than 20 of each are required.
        assertTrue(Frames.count(menu, 0x8AD9FF, 16, 44, 120, 56) > 20);
        assertTrue(Frames.count(menu, 0xFF6B6B, 30, 58, 200, 70) > 20);

        // After a restart, a broken block makes the anchor inactive: no longer visible to this player.
        LauncherRun.client(gameDir, "tick 20", "setblock 0 64 -3 minecraft:air", "tick 20");
        assertTrue(ClientAnchorStore.all().isEmpty(), ClientAnchorStore.all().toString());
    }
}
