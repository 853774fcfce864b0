/*
 * Drives a whole server through console lines to check that name tags in an anchor's barrels
 * decide who is attuned. A tag named Bea must add Bea alone and light the candles. A later unnamed
 * tag must open the anchor to Cid as well.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessTest {
    @TempDir
    Path gameDir;

    @Test
    void nameTagsInBarrelsAttuneTheAnchor() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // Alex's spawn puts the origin at 0 64 -4. That makes -2 63 -4 the barrel at offset -2 -1
        // 0 and -2 64 -6 the corner candle at offset -2 0 -2; the tags go into slots 5 and 0.
        String output = LauncherRun.server(gameDir,
                "join Alex",
                "join Bea 0.5 64 20.5",
                "join Cid 0.5 64 20.5",
                "as Alex anchor spawn local red star Home",
                "put -2 63 -4 5 minecraft:name_tag Bea",
                "tick 20",
                "block -2 64 -6",
                "as Bea anchor list",
                "as Cid anchor list",
                "put 2 63 -4 0 minecraft:name_tag",
                "tick 20",
                "as Cid anchor list");

        assertTrue(output.contains("[Bea] You were successfully added to \"Home\" waypoint."), output);
        assertFalse(output.contains("[Cid] You were successfully added"), output);
        assertTrue(output.contains("lit=true"), output);
        assertTrue(output.contains("[Bea] - \"Home\" Local Anchor at 0 64 -4"), output);
        // The trailing newline pins this to a whole line, so it matches only Cid's first listing,
        // made before the unnamed tag was added.
        assertTrue(output.contains("[Cid] No visible attuned anchors.\n"), output);
        assertTrue(output.contains("[Cid] - \"Home\" Local Anchor at 0 64 -4"), output);
    }
}
