/*
 * Checks that an HTTP lookup of newer versions sends a notice only to players holding the notify
 * node. The game runs on its own thread and is fed console lines over a pipe while ticks continue.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ModrinthStandIn;

class UpdateNoticeTest {
    @TempDir
    Path gameDir;

    @Test
    void playerWithNotifyNodeIsToldOfANewerVersion() throws Exception {
        HttpServer modrinth = ModrinthStandIn.start(0, "attuned-anchors", "[{\"version_number\": \"1.2.0\"}, {\"version_number\": \"1.0.0\"}]");
        // The API base is pointed at the local server's port, read back from its bound address.
        System.setProperty("attunedanchors.modrinth.api", "http://127.0.0.1:" + modrinth.getAddress().getPort() + "/v2");
        LauncherRun.writePermissions(gameDir, "{\"groups\": {\"notify\": [\"attunedanchors.update.notify\"]}, \"players\": {\"Dan\": [\"notify\"]}}");
        PipedOutputStream console = new PipedOutputStream();
        PipedInputStream input = new PipedInputStream(console);
        // The game gets a thread of its own, as on a real server: the lookup's answer comes on the common pool.
        FutureTask<String> run = new FutureTask<>(() -> LauncherRun.run(new String[] {"--server", "--dir", gameDir.toString()}, input));
        new Thread(run).start();

        console.write("join Dan\njoin Bea\n".getBytes(StandardCharsets.UTF_8));
        // A player at the console: ticks go on while the lookup is answered.
        for (int i = 0; i < 60; i++) {
            console.write("tick\n".getBytes(StandardCharsets.UTF_8));
            console.flush();
            Thread.sleep(50);
        }
        // Closing the pipe ends the console input, after which run.get returns the captured
        // output.
        console.close();
        String output = run.get();
        modrinth.stop(0);

        // A split length of 2 means Dan is told exactly once, about 1.2.0, the newer entry.
        assertEquals(2, output.split("\\[Dan] \\[Attuned Anchors] Version 1.2.0 is available \\(installed: 1.0.0\\). Download on Modrinth").length, output);
        assertFalse(output.contains("[Bea] [Attuned Anchors]"), output);
    }
}
