/*
 * Checks who sees which anchors in the list command, by distance, by name-tag access and by being
 * enabled. It spawns three anchors 100 blocks apart and compares a far player, a near player and
 * the admin.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListCommandTest {
    @TempDir
    Path gameDir;

    @Test
    void nonAdminsSeeOnlyEnabledAnchorsInRangeTheyMayUse() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // Disabled has no tag, Open has an unnamed tag and Private a tag named Cid, each in the
        // barrel at offset -2 -1 0.
        String output = LauncherRun.server(gameDir,
                "join Alex",
                "join Bea 0.5 64 300.5",
                "join Cid 0.5 64 10.5",
                "as Cid anchor list",
                "as Alex anchor spawn local gold anchor Disabled",
                "tp Alex 100.5 64 0.5",
                "as Alex anchor spawn local gold anchor Open",
                "put 98 63 -4 0 minecraft:name_tag",
                "tp Alex 200.5 64 0.5",
                "as Alex anchor spawn local gold anchor Private",
                "put 198 63 -4 0 minecraft:name_tag Cid",
                "tick 20",
                "as Bea anchor list",
                "as Cid anchor list",
                "as Alex anchor list");

        assertTrue(output.contains("[Cid] No visible attuned anchors."), output);
        // Bea at z 300.5 is about 320 blocks from Open, while Cid reaches Private at about 200.
        assertTrue(output.contains("[Bea] No visible attuned anchors."), output);
        assertTrue(output.contains("[Cid] - \"Open\" Local Anchor at 100 64 -4"), output);
        assertTrue(output.contains("[Cid] - \"Private\" Local Anchor at 200 64 -4"), output);
        // An anchor without any tag is not enabled, so only the admin lists it.
        assertFalse(output.contains("[Cid] - \"Disabled\""), output);
        assertTrue(output.contains("[Alex] - \"Disabled\" Local Anchor at 0 64 -4"), output);
    }
}
