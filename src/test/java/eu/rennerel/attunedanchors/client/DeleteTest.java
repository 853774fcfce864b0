/*
 * Deletes an anchor through the menu: a local red star anchor named Home is spawned, the menu is
 * opened with N, and the row's delete action is pressed, cancelled once, then pressed and
 * confirmed. Screenshots taken along the way are checked by counting pixels of one colour inside a
 * rectangle. The run's printed output, the saved records file and the client store then show that
 * the structure, the record and the row are all gone.
 */
package eu.rennerel.attunedanchors.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.Frames;
import eu.rennerel.attunedanchors.LauncherRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteTest {
    @TempDir
    Path gameDir;

    @Test
    void deleteAsksFirstThenRemovesStructureRecordAndRow() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // The first click at 388 60 leads to the screenshot named confirm and the click at 230 166
        // to the one named cancelled; the second pass clicks 388 60 again, then 120 166, and waits
        // two ticks so the removal has reached the client before the last screenshot.
        String output = LauncherRun.client(gameDir,
                "as Alex anchor spawn local red star Home",
                "tick",
                "key n", "tick",
                "click 388 60", "tick", "screenshot " + gameDir.resolve("confirm.png"),
                "click 230 166", "tick", "screenshot " + gameDir.resolve("cancelled.png"),
                "click 388 60", "click 120 166",
                "tick 2", "screenshot " + gameDir.resolve("deleted.png"),
                "block 0 64 -4",
                "block 0 68 -5");

        // 0xFF6B6B is the red the anchor was spawned with, so red in that band means its name is
        // shown in the question.
        assertTrue(Frames.count(Frames.read(gameDir.resolve("confirm.png")), 0xFF6B6B, 150, 120, 280, 132) > 20, "the anchor's name in the question");
        assertTrue(Frames.count(Frames.read(gameDir.resolve("cancelled.png")), 0x8AD9FF, 16, 44, 120, 56) > 20, "back on the list");
        assertTrue(Frames.count(Frames.read(gameDir.resolve("deleted.png")), 0x8AD9FF, 16, 44, 120, 56) == 0, "the row is gone");
        // Both probed blocks must print as air, so the spawned structure was removed and not only
        // the record.
        assertTrue(output.contains("block 0 64 -4: Block{minecraft:air}\nblock 0 68 -5: Block{minecraft:air}\n"), output);
        // Only one line may remain in the records file once the row for Home is gone.
        assertTrue(Files.readString(gameDir.resolve("world/data/attuned_anchors.tsv")).lines().count() == 1);
        assertTrue(ClientAnchorStore.all().isEmpty());
    }
}
