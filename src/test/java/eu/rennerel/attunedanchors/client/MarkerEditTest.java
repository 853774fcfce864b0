/*
 * Runs the launcher on its own thread, fed through a pipe, so that console lines can be
 * interleaved with a real mouse press made by the xdotool program. An anchor is spawned and the
 * player is placed facing it. The right button is held down across one tick, and the state of the
 * screen is recorded. The anchor is then renamed to Gate in that screen and saved. Closing the
 * pipe ends the launcher's script, and the task's result is awaited before the assertions.
 */
package eu.rennerel.attunedanchors.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.LauncherRun;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarkerEditTest {
    @TempDir
    Path gameDir;
    /**
     * Writing end of the pipe whose reading end is given to the launcher; closing it ends the
     * script.
     */
    private PipedOutputStream console;

    private void send(String... lines) throws Exception {
        // A trailing newline is added so the launcher receives the last line whole.
        console.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        console.flush();
    }

    // Waits until the launcher has run every line sent so far.
    private void await(String name) throws Exception {
        Path shot = gameDir.resolve(name + ".png");
        send("screenshot " + shot);
        // Polls at most 100 times with 50 ms sleeps, about five seconds, and returns without
        // failing if the file never appears, so a stall only shows up in a later assertion.
        for (int i = 0; i < 100 && !Files.exists(shot); i++) {
            Thread.sleep(50);
        }
    }

    private static void xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        // The program name goes first, followed by the given arguments.
        System.arraycopy(args, 0, command, 1, args.length);
        // inheritIO routes xdotool's output to this console, and any nonzero exit code fails the
        // run.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    void rightClickOnAMarkerWithinTenBlocksOpensItsEdit() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);
        console = new PipedOutputStream();
        PipedInputStream input = new PipedInputStream(console);
        // The FutureTask holds the launcher's output string, and get rethrows anything the
        // launcher threw.
        FutureTask<String> run = new FutureTask<>(() -> LauncherRun.run(new String[] {"--dir", gameDir.toString(), "--player", "Alex"}, input));
        new Thread(run).start();

        // Standing at z 4.5 instead of the 12.5 used in the HUD test places the player closer to
        // the anchor while facing it the same way.
        send("as Alex anchor spawn local red star Home", "put -2 63 -4 0 minecraft:name_tag", "tp Alex 0.5 64.63 4.5 180 0", "tick 20");
        await("looking");
        // A real right button press on the window, seen by the client's next tick.
        xdotool("mousemove", "400", "200", "mousedown", "3");
        // The button is still held while this tick runs, and it is released only after the pressed
        // screenshot confirms that the tick is done.
        send("tick");
        await("pressed");
        xdotool("mouseup", "3");
        // This is read before the rename lines are sent, because saving closes the screen again.
        boolean opened = Minecraft.getInstance().screen != null;
        send("click 100 56", "key backspace", "key backspace", "key backspace", "key backspace", "type Gate", "click 388 210", "tick 2");
        // Without closing the pipe the launcher would keep waiting for input, and get would never
        // return.
        console.close();
        run.get();

        assertTrue(opened);
        assertNull(Minecraft.getInstance().screen);
        assertEquals("Gate", ClientAnchorStore.all().getFirst().baseName());
        assertTrue(Files.readString(gameDir.resolve("world/data/attuned_anchors.tsv")).contains("\tGate\tLOCAL\t"));
    }
}
