/*
 * Checks that remove forgets an anchor record but leaves its blocks, while despawn also clears the
 * structure. Both only act on anchors within 32 blocks.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoveDespawnTest {
    @TempDir
    Path gameDir;

    @Test
    void removeForgetsTheRecordAndDespawnAlsoTakesTheStructure() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // Kept sits at 0 64 -4 and Gone at 100 64 -4; from x 50.5 both are about 50 blocks off, so
        // the first remove and despawn find nothing.
        String output = LauncherRun.server(gameDir,
                "join Alex",
                "as Alex anchor spawn local red star Kept",
                "tp Alex 100.5 64 0.5",
                "as Alex anchor spawn local red star Gone",
                "tp Alex 50.5 64 0.5",
                "as Alex anchor remove",
                "as Alex anchor despawn",
                "tp Alex 0.5 64 0.5",
                "as Alex anchor remove",
                "block 0 64 -4",
                "tp Alex 100.5 64 0.5",
                "as Alex anchor despawn",
                "block 100 64 -4",
                "block 100 68 -5",
                "block 99 63 -2");

        // A split length of 3 means the not-found message appears exactly twice.
        assertTrue(output.split("No manageable attuned anchor found within 32 blocks").length == 3, output);
        assertTrue(output.contains("[Alex] Removed \"Kept\" attuned anchor."), output);
        // The core at the origin is still iron after remove.
        assertTrue(output.contains("block 0 64 -4: Block{minecraft:iron_block}"), output);
        assertTrue(output.contains("[Alex] Despawned \"Gone\" attuned anchor structure."), output);
        // Core, frame-wall top and barrel positions of Gone must all be air after despawn.
        assertTrue(output.contains("block 100 64 -4: Block{minecraft:air}\nblock 100 68 -5: Block{minecraft:air}\nblock 99 63 -2: Block{minecraft:air}"), output);
        // Only one line remains in the record file once both anchors are gone.
        assertTrue(Files.readString(gameDir.resolve("world/data/attuned_anchors.tsv")).lines().count() == 1);
    }
}
