/*
 * Starts a server on an empty game dir and stops it at once. It checks that the default config and
 * structure files are written and that two structures load.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartTest {
    @TempDir
    Path gameDir;

    @Test
    void freshGameDirGetsDefaultConfigAndStructures() throws Exception {
        // "stop" is the only line, so nothing else touches the world.
        String output = LauncherRun.server(gameDir, "stop");

        assertTrue(Files.exists(gameDir.resolve("config/attunedanchors/config.json")));
        assertTrue(Files.readString(gameDir.resolve("config/attunedanchors/structures.json")).contains("minecraft:quartz_stairs"));
        assertTrue(output.contains("| Structures: 2 loaded"), output);
        assertTrue(output.contains("Attuned Anchors Server Ready"), output);
    }
}
