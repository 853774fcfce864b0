/*
 * Checks that N opens nothing for a player without the admin group, then opens the menu as admin
 * over one local and one global anchor. Pixel counts confirm the section headers, the row colours
 * and the five-button action row. The local anchor's toggle is then clicked: closing the menu with
 * N must hide its crosshair marker, and toggling it back and closing with escape must show the
 * marker again.
 */
package eu.rennerel.attunedanchors.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.Frames;
import eu.rennerel.attunedanchors.LauncherRun;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {
    /**
     * Colour of the local section header, checked in the band at y 44 to 56.
     */
    private static final int LOCAL_HEADER = 0x8AD9FF;
    private static final int GLOBAL_HEADER = 0xFFD56A;
    private static final int PLACEHOLDER = 0xC6C6C6;
    @TempDir
    Path gameDir;

    /**
     * Reads the PNG written by the screenshot line that shot builds for the same name.
     */
    private BufferedImage frame(String name) throws Exception {
        return Frames.read(gameDir.resolve(name + ".png"));
    }

    private String shot(String name) {
        return "screenshot " + gameDir.resolve(name + ".png");
    }

    @Test
    void keyNOpensTheMenuOnlyWithPermissionAndItsToggleHidesTheMarker() throws Exception {
        // The admin group exists but no player is assigned to it, so Alex lacks admin rights in
        // this first run.
        LauncherRun.writePermissions(gameDir, "{\"groups\": {\"admin\": [\"attunedanchors.admin\"]}, \"players\": {}}");
        // A separate client run, so the permissions file rewritten on the next line only takes
        // effect for the second run.
        LauncherRun.client(gameDir, "key n", "tick", shot("refused"));
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        LauncherRun.client(gameDir,
                "tp Alex 300.5 64 0.5", "as Alex anchor spawn global blue diamond Hub", "put 298 63 -4 0 minecraft:name_tag",
                "tp Alex 0.5 64 0.5", "as Alex anchor spawn local red star Near", "put -2 63 -4 0 minecraft:name_tag",
                "tp Alex 0.5 64.63 12.5 180 0",
                "tick 20",
                "key n", "tick", shot("menu"),
                "click 260 60", "key n", "tick", shot("hidden"),
                "key n", "tick", "click 260 60", "key escape", "tick", shot("shown"));

        assertEquals(0, Frames.count(frame("refused"), LOCAL_HEADER, 0, 0, 427, 240));
        BufferedImage menu = frame("menu");
        assertTrue(Frames.count(menu, LOCAL_HEADER, 16, 44, 120, 56) > 20);
        assertTrue(Frames.count(menu, GLOBAL_HEADER, 16, 90, 120, 102) > 20);
        assertTrue(Frames.count(menu, 0xFF6B6B, 30, 58, 200, 70) > 20);
        // The global row sits 14 pixels below its header, which starts at y 90.
        assertTrue(Frames.count(menu, 0x74C0FC, 30, 90 + 14, 200, 90 + 26) > 20);
        // Five buttons, each covering well over 100 grey pixels, must together exceed 500 in the x
        // range 257 to 411.
        assertTrue(Frames.count(menu, PLACEHOLDER, 257, 58, 411, 84) > 5 * 100, "five action buttons on the row");
        // Closed with N, the toggled marker is gone from the crosshair; toggled back and closed with escape, it returns.
        assertTrue(Frames.count(frame("hidden"), PLACEHOLDER, 200, 107, 227, 133) == 0);
        // 213 120 is the crosshair pixel where the HUD test also finds the marker grey.
        assertEquals(PLACEHOLDER, Frames.rgbAt(frame("shown"), 213, 120));
    }
}
