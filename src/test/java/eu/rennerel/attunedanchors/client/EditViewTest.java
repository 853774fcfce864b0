/*
 * Edits an anchor's name, colour and icon from the menu and checks that the change reaches the
 * client store, the records file and the HUD label. The first pass clears the four letters of Home
 * with four backspaces, types Bar plus an n, picks other options and saves. The second pass clears
 * the field again and saves it blank, which must leave Barn in place.
 */
package eu.rennerel.attunedanchors.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.Frames;
import eu.rennerel.attunedanchors.LauncherRun;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditViewTest {
    @TempDir
    Path gameDir;

    @Test
    void editSavesNameColourAndIconAndABlankNameKeepsTheOld() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // The teleport to 0.5 64.63 12.5 facing 180, followed by 20 ticks, is the same one the HUD
        // test uses to put the anchor under the crosshair, so the hud screenshot shows its label.
        LauncherRun.client(gameDir,
                "as Alex anchor spawn local red star Home",
                "put -2 63 -4 0 minecraft:name_tag",
                "tp Alex 0.5 64.63 12.5 180 0",
                "tick 20",
                "key n", "tick",
                "click 356 60",
                // N, the menu key, types an n in the focused name field: a key event, then the character.
                "click 100 56", "key backspace", "key backspace", "key backspace", "key backspace", "type Bar", "key n", "type n",
                "click 100 84",
                "click 272 210",
                "click 120 110",
                "click 40 156",
                "tick", "screenshot " + gameDir.resolve("edit.png"),
                "click 388 210",
                "key escape",
                "tick 2",
                "screenshot " + gameDir.resolve("hud.png"),
                "key n", "tick",
                "click 356 60",
                "click 100 56", "key backspace", "key backspace", "key backspace", "key backspace",
                "click 388 210",
                "tick 2",
                "key escape");

        // getFirst assumes Home is the only anchor in the client store.
        VisibleAnchorsPayload.Entry entry = ClientAnchorStore.all().getFirst();
        assertEquals("Barn", entry.baseName());
        assertEquals("green", entry.color());
        assertEquals("pearl", entry.icon());
        String records = Files.readString(gameDir.resolve("world/data/attuned_anchors.tsv"));
        // Records are tab-separated: the name is directly followed by the type, and the colour is
        // directly followed by the icon.
        assertTrue(records.contains("\tBarn\tLOCAL\t") && records.contains("\tgreen\tpearl\t"), records);
        // The HUD label under the crosshair now reads in the new colour.
        assertTrue(Frames.count(Frames.read(gameDir.resolve("hud.png")), 0x63E6BE, 150, 127, 280, 145) > 30);
    }
}
