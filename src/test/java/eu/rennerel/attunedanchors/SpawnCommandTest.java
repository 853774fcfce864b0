/*
 * Covers the spawn command: placing local and global anchors in front of the player, refusing a
 * blocked area and players without permission, and writing the record. It also checks listing from
 * the console, which has no player.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnCommandTest {
    @TempDir
    Path gameDir;

    @Test
    void spawnBuildsStructureCandlesFramesAndRecord() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // A second spawn at the same spot overlaps the first anchor, which blocks it.
        String output = LauncherRun.server(gameDir,
                "join Alex",
                "join Bea 40.5 64 0.5",
                "as Alex anchor spawn local",
                "as Alex anchor spawn local",
                "tp Alex 20.5 64 0.5 90 0",
                "as Alex anchor spawn global blue star Home Base",
                "block 16 64 0",
                "block -2 64 -6",
                "block 2 64 -2",
                "block 16 68 -1",
                "as Bea anchor spawn local",
                "as Alex anchor list",
                "/anchor list");

        assertTrue(output.contains("[Alex] Spawned Local Anchor \"Waypoint\" in front of you."), output);
        // -1 63 -6 is offset -1 -1 -2 from the first anchor's origin 0 64 -4, one of its barrels.
        assertTrue(output.contains("[Alex] Cannot build waypoint: the required structure area is blocked at -1 63 -6."), output);
        assertTrue(output.contains("[Alex] Spawned Global Anchor \"Home Base\" in front of you."), output);
        // Turned with yaw 90 at 20.5 64 0.5, the origin lands at 16 64 0, four blocks ahead; the
        // global core is a diamond block.
        assertTrue(output.contains("block 16 64 0: Block{minecraft:diamond_block}"), output);
        // -2 64 -6 and 2 64 -2 are opposite corners, offsets -2 0 -2 and 2 0 2; candles are placed
        // unlit with one to four candles.
        assertTrue(output.matches("(?s).*block -2 64 -6: Block\\{minecraft:(white_)?candle}\\[candles=[1-4],lit=false].*"), output);
        assertTrue(output.matches("(?s).*block 2 64 -2: Block\\{minecraft:(white_)?candle}\\[candles=[1-4],lit=false].*"), output);
        // The global anchor's north frame at 16 68 -1 is a glow frame with an ender eye.
        assertTrue(output.contains("glow item frame facing north holding minecraft:ender_eye"), output);
        assertTrue(output.contains("[Bea] You do not have permission to spawn attuned anchors."), output);
        assertFalse(output.contains("[Bea] Spawned"), output);
        // Spawn reports "Waypoint", while the list shows the stored name "Waypoint 1".
        assertTrue(output.contains("[Alex] - \"Waypoint 1\" Local Anchor at 0 64 -4"), output);
        assertTrue(output.contains("[Alex] - \"Home Base\" Global Anchor at 16 64 0"), output);
        // The leading slash runs the command from the console, which is not a player.
        assertTrue(output.contains("[Server] A player is required to run this command here"), output);
        assertTrue(Files.readString(gameDir.resolve("world/data/attuned_anchors.tsv")).contains("\tHome Base\tGLOBAL\t"));
    }
}
