/*
 * Checks that anchors outlive a server restart in both the record file and the world. It then
 * checks that a record file which no longer decodes as UTF-8 is left byte for byte untouched by a
 * run that would otherwise save.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {
    @TempDir
    Path gameDir;

    @Test
    void recordsAndStructuresSurviveARestart() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        String first = LauncherRun.server(gameDir, "join Alex", "as Alex anchor spawn local red star Home", "save");
        // The same game dir makes this a restart; 40 ticks give the loaded anchor time to be
        // checked before listing.
        String restarted = LauncherRun.server(gameDir, "join Alex", "tick 40", "as Alex anchor list");

        assertTrue(first.contains("| Permission groups: 2 groups, 1 player assignments"), first);
        assertTrue(restarted.contains("[Alex] - \"Home\" Local Anchor at 0 64 -4"), restarted);
        Path file = gameDir.resolve("world/data/attuned_anchors.tsv");
        String records = Files.readString(file);
        // The record file is tab-separated; these fields show the name, type, and an active state.
        assertTrue(records.contains("\tHome\tLOCAL\t") && records.contains("\ttrue\tfalse\tACTIVE\t"), records);

        // Edited by hand and saved as Latin-1, the file no longer reads as UTF-8: the next start must not save over it.
        byte[] edited = records.replace("\tHome\t", "\tCaf\u00e9\t").getBytes(StandardCharsets.ISO_8859_1);
        // The é is written as the single Latin-1 byte, which is not valid UTF-8 on its own.
        Files.write(file, edited);
        // Spawning a second anchor 44 blocks away and saving would rewrite the file if it had been
        // loaded.
        LauncherRun.server(gameDir, "join Alex", "tp Alex 0.5 64 40.5", "as Alex anchor spawn local", "save");
        assertArrayEquals(edited, Files.readAllBytes(file));
    }
}
