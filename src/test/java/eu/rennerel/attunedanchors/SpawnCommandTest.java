package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnCommandTest {
    @TempDir
    Path gameDir;

    @Test
    void adminSpawnsLocalAnchorFourBlocksAhead() throws Exception {
        LauncherRun.writePermissions(gameDir, "{\"groups\": {\"admin\": [\"attunedanchors.admin\"]}, \"players\": {\"Alex\": [\"admin\"]}}");

        String output = LauncherRun.server(gameDir,
                "join Alex",
                "as Alex anchor spawn local",
                "block 0 64 -4",
                "block 0 68 -5",
                "as Alex anchor list",
                "/anchor list");

        assertTrue(output.contains("[Alex] Spawned Local Anchor \"Waypoint\" in front of you."), output);
        assertTrue(output.contains("block 0 64 -4: Block{minecraft:iron_block}"), output);
        assertTrue(output.contains("item frame facing north holding minecraft:ender_pearl"), output);
        assertTrue(output.contains("[Alex] - \"Waypoint 1\" Local Anchor at 0 64 -4"), output);
        assertTrue(output.contains("[Server] A player is required to run this command here"), output);
    }
}
