package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
        String restarted = LauncherRun.server(gameDir, "join Alex", "tick 40", "as Alex anchor list");

        assertTrue(first.contains("| Permission groups: 2 groups, 1 player assignments"), first);
        assertTrue(restarted.contains("[Alex] - \"Home\" Local Anchor at 0 64 -4"), restarted);
        String records = Files.readString(gameDir.resolve("world/data/attuned_anchors.tsv"));
        assertTrue(records.contains("\tHome\tLOCAL\t") && records.contains("\ttrue\tfalse\tACTIVE\t"), records);
    }
}
