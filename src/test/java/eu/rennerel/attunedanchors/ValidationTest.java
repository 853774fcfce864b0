/*
 * Checks, over three runs on one dir, that an anchor whose structure is broken is stored inactive
 * with unlit candles. Once repaired it must come back active and lit, and once cleared entirely it
 * must drop from the record file.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidationTest {
    @TempDir
    Path gameDir;

    @Test
    void brokenAnchorGoesInactiveComesBackAndIsForgottenWhenGone() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);
        Path records = gameDir.resolve("world/data/attuned_anchors.tsv");

        // 0 64 -3 is the stair at offset 0 0 1 of the anchor at 0 64 -4, so breaking it gives a
        // wrong-block status.
        LauncherRun.server(gameDir,
                "join Alex",
                "as Alex anchor spawn local red star Home",
                "put -2 63 -4 0 minecraft:name_tag",
                "tick 20",
                "block -2 64 -6",
                "setblock 0 64 -3 minecraft:air",
                "tick 20",
                "block -2 64 -6");
        String broken = Files.readString(records);
        // A new run restores the stair, so the check happens after a restart.
        String output = LauncherRun.server(gameDir,
                "setblock 0 64 -3 minecraft:polished_diorite_stairs[facing=north]",
                "tick 20",
                "block -2 64 -6");
        String repaired = Files.readString(records);
        // Clears every block and frame in the footprint, then gives the check 20 ticks.
        LauncherRun.server(gameDir, LauncherRun.script(clearAll(), "tick 20"));

        assertTrue(broken.contains("\tfalse\ttrue\tINACTIVE_WRONG_BLOCK\t"), broken);
        assertTrue(output.contains("lit=true"), output);
        assertTrue(repaired.contains("\ttrue\ttrue\tACTIVE\t"), repaired);
        // One line is left in the record file after the anchor is forgotten.
        assertTrue(Files.readString(records).lines().count() == 1, Files.readString(records));
    }

    /**
     * Covers x -2 to 2, y 63 to 68 and z -6 to -2 around origin 0 64 -4, which is 150 positions
     * and 300 lines, each setblock to air followed by a kill to remove frames.
     */
    private static java.util.List<String> clearAll() {
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        for (int y = 63; y <= 68; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -6; z <= -2; z++) {
                    lines.add("setblock " + x + " " + y + " " + z + " minecraft:air");
                    lines.add("kill " + x + " " + y + " " + z);
                }
            }
        }
        return lines;
    }
}
