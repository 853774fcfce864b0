/*
 * Runs the game's main method in this JVM, with its console fed from given lines and its printed
 * output captured while still echoed to the real stdout. Server and client helpers only differ in
 * launch arguments and share the two run methods. Because System.in and System.out are swapped for
 * the whole process, one run must finish before another starts.
 */
package eu.rennerel.attunedanchors;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.Game;

// Runs the launcher in this JVM with the given console lines and returns what it printed. A second run in the
// same test class restarts the server on the same game dir, as the game does; the mod stays loaded.
public final class LauncherRun {
    /**
     * The default group gets menu and list nodes; only Alex, through the admin group, gets the
     * admin node.
     */
    public static final String ALEX_ADMIN = "{\"groups\": {\"default\": [\"attunedanchors.menu\", \"attunedanchors.command.list\"], "
            + "\"admin\": [\"attunedanchors.admin\"]}, \"players\": {\"Alex\": [\"admin\"]}}";

    private LauncherRun() {
    }

    /**
     * Server mode with the game dir; reusing a dir across calls lets a later run read what an
     * earlier one saved.
     */
    public static String server(Path gameDir, String... lines) throws IOException {
        return run(new String[] {"--server", "--dir", gameDir.toString()}, lines);
    }

    public static String server(Path gameDir, List<String> lines) throws IOException {
        return server(gameDir, lines.toArray(String[]::new));
    }

    // Console lines from strings and lists of strings, in order.
    public static List<String> script(Object... parts) {
        ArrayList<String> lines = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof List<?> list) {
                list.forEach(line -> lines.add((String) line));
            } else {
                lines.add((String) part);
            }
        }
        return lines;
    }

    /**
     * Client mode logs in as Alex, which the client tests rely on.
     */
    public static String client(Path gameDir, String... lines) throws IOException {
        return run(new String[] {"--dir", gameDir.toString(), "--player", "Alex"}, lines);
    }

    public static String client(Path gameDir, List<String> lines) throws IOException {
        return client(gameDir, lines.toArray(String[]::new));
    }

    public static String run(String[] args, String... lines) throws IOException {
        // Lines are joined with newlines plus one more at the end, so the last command is
        // terminated too.
        return run(args, new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Blocks until Game.main returns and gives back everything written to System.out during the
     * run.
     */
    public static String run(String[] args, InputStream console) throws IOException {
        InputStream originalIn = System.in;
        PrintStream originalOut = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setIn(console);
        // Autoflush and UTF-8 keep the captured bytes decodable the same way in toString below.
        System.setOut(new PrintStream(new TeeStream(captured, originalOut), true, StandardCharsets.UTF_8));
        try {
            Game.main(args);
        } finally {
            System.setIn(originalIn);
            System.setOut(originalOut);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    public static void writePermissions(Path gameDir, String json) throws IOException {
        Path file = gameDir.resolve("config/attunedanchors/permissions.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /**
     * Copies every byte to two streams in order: the capture buffer first, then the real stdout.
     */
    private static final class TeeStream extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        TeeStream(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            first.write(bytes, offset, length);
            second.write(bytes, offset, length);
        }
    }
}
