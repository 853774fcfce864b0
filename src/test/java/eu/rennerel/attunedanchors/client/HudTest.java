/*
 * Spawns one global anchor 300 blocks out and five local ones, each with a name tag put into the
 * barrel beside it. It then screenshots the HUD while facing the nearest local anchor, and again
 * after F1. The checks read single pixels and count colour matches in rectangles of the 427 by 240
 * frame, covering the crosshair marker, its label and the list at the top right.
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

class HudTest {
    /**
     * The grey drawn for a marker, sampled at the crosshair pixel 213 120.
     */
    private static final int PLACEHOLDER = 0xC6C6C6;
    private static final int RED = 0xFF6B6B;
    @TempDir
    Path gameDir;

    @Test
    void markersAndListShowEnabledAnchorsAndF1HidesThem() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // The teleports spread the spawns 20 blocks apart along x, with the global one 300 out, so
        // by distance the local anchors rank from Near to Fifth.
        LauncherRun.client(gameDir,
                "tp Alex 300.5 64 0.5", "as Alex anchor spawn global blue diamond Hub", "put 298 63 -4 0 minecraft:name_tag",
                "tp Alex 0.5 64 0.5", "as Alex anchor spawn local red star Near", "put -2 63 -4 0 minecraft:name_tag",
                "tp Alex 20.5 64 0.5", "as Alex anchor spawn local green star Second", "put 18 63 -4 0 minecraft:name_tag",
                "tp Alex 40.5 64 0.5", "as Alex anchor spawn local purple star Third", "put 38 63 -4 0 minecraft:name_tag",
                "tp Alex 60.5 64 0.5", "as Alex anchor spawn local orange star Fourth", "put 58 63 -4 0 minecraft:name_tag",
                "tp Alex 80.5 64 0.5", "as Alex anchor spawn local cyan star Fifth", "put 78 63 -4 0 minecraft:name_tag",
                "tp Alex 0.5 64.63 12.5 180 0",
                "tick 20",
                "screenshot " + gameDir.resolve("hud.png"),
                "key f1",
                "tick",
                "screenshot " + gameDir.resolve("hidden.png"));

        BufferedImage hud = Frames.read(gameDir.resolve("hud.png"));
        // Looking straight at "Near": its marker sits under the crosshair with its name and distance below.
        assertEquals(PLACEHOLDER, Frames.rgbAt(hud, 213, 120));
        // The red of Near must fill more than 30 pixels of the band just below the crosshair,
        // where its name and distance are drawn.
        assertTrue(Frames.count(hud, RED, 150, 127, 280, 145) > 30);
        // The list: the global anchor first, then the four nearest local ones; the farthest is left out.
        int[] rows = {0x74C0FC, RED, 0x63E6BE, 0xD0BFFF, 0xFFB86B};
        for (int row = 0; row < rows.length; row++) {
            // Rows start at y 18 and are 8 pixels apart, each checked over a band 6 pixels tall
            // from x 250; for row 2 that band spans y 34 to 40.
            int y = 18 + row * 8;
            assertTrue(Frames.count(hud, rows[row], 250, y, 427, y + 6) > 20, "list row " + row);
        }
        // A colour that is not among the five row colours must be absent from the whole list area.
        assertEquals(0, Frames.count(hud, 0x66E6FF, 200, 0, 427, 80));

        BufferedImage hidden = Frames.read(gameDir.resolve("hidden.png"));
        // After F1, neither the marker grey nor Near's red may appear anywhere in the frame.
        assertEquals(0, Frames.count(hidden, PLACEHOLDER, 0, 0, 427, 240));
        assertEquals(0, Frames.count(hidden, RED, 0, 0, 427, 240));
    }
}
