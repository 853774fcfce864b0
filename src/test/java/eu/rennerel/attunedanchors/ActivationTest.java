/*
 * Builds the default local anchor by hand at 20 64 0 and breaks it in several ways. It checks that
 * each use of the north frame reports the first missing or wrong part, that it activates once
 * complete, and that remove forgets the record but not the built state.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActivationTest {
    @TempDir
    Path gameDir;

    @Test
    void handBuiltAnchorActivatesOnlyWhenComplete() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // Origin 20 64 0, so 20 68 1 is the south frame at offset 0 4 1 and 20 68 -1 is the north
        // frame that Alex uses.
        String output = LauncherRun.server(gameDir, LauncherRun.script(
                "join Alex 20.5 64 10.5",
                HandBuiltAnchor.lines(20, 64, 0),
                "kill 20 68 1",
                "use Alex 20 68 -1",
                "tick",
                "frame 20 68 1 south minecraft:ender_pearl",
                "setblock 20 64 0 minecraft:air",
                "use Alex 20 68 -1",
                "tick",
                "setblock 20 64 0 minecraft:iron_block",
                "setblock 20 64 -1 minecraft:polished_diorite_stairs[facing=north]",
                "use Alex 20 68 -1",
                "tick 99",
                "tick 5",
                "setblock 20 64 -1 minecraft:polished_diorite_stairs[facing=south]",
                "use Alex 20 68 -1",
                "tick",
                "block 18 64 -2",
                "as Alex anchor remove",
                "use Alex 20 68 -1",
                "tick",
                "block 18 64 -2",
                "as Alex anchor list"));

        assertTrue(output.contains("[Alex] Anchor activation waiting: place all 4 configured item frames first."), output);
        assertTrue(output.contains("[Alex] Anchor activation waiting: the required core block is missing."), output);
        assertTrue(output.contains("[Alex] Anchor activation failed: wrong stair direction at RelativePos[x=0, y=0, z=-1], expected south\n"
                + "[Alex] relative: RelativePos[x=0, y=0, z=-1]  world: 20 64 -1  origin: 20 64 0"), output);
        assertTrue(output.contains("actual block: minecraft:polished_diorite_stairs Block{minecraft:polished_diorite_stairs}[facing=north,half=bottom,shape=straight]"), output);
        // The failing block is outlined at once and every 5 ticks for 5 seconds, then no more.
        assertTrue(output.contains("particles minecraft:end_rod: 2772 from 19.98 63.98 -1.02 to 21.02 65.02 0.02"), output);
        // A split length of 2 means the particle text occurs exactly once.
        assertTrue(output.split("particles minecraft:end_rod").length == 2, output);
        assertTrue(output.contains("[Alex] Activated \"Waypoint 1\" attuned anchor."), output);
        // 18 64 -2 is offset -2 0 -2 from the origin, the corner candle; its first reading is kept
        // to compare after remove.
        String candle = output.split("block 18 64 -2: ")[1].lines().findFirst().orElseThrow();
        assertTrue(candle.matches("Block\\{minecraft:(white_)?candle}\\[candles=[1-4],lit=false]"), candle);
        assertTrue(output.contains("[Alex] Removed \"Waypoint 1\" attuned anchor."), output);
        // The second reading, taken after remove and a fresh activation, must begin with the same
        // candle state.
        assertTrue(output.split("block 18 64 -2: ")[2].startsWith(candle), output);
        assertTrue(output.contains("[Alex] - \"Waypoint 1\" Local Anchor at 20 64 0"), output);
    }
}
