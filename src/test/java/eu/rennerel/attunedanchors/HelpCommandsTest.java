/*
 * Runs help and about commands as Bea, who has no permissions file, and checks each topic's text,
 * the short alias, and the error for an unknown subcommand.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpCommandsTest {
    @TempDir
    Path gameDir;

    @Test
    void helpTopicsAboutAliasAndUnknownSubcommand() throws Exception {
        // Bare "anchor" and "an help" should both print the command list, so the alias must reach
        // the same help.
        String output = LauncherRun.server(gameDir,
                "join Bea",
                "as Bea anchor",
                "as Bea an help",
                "as Bea anchor help about",
                "as Bea anchor help spawn",
                "as Bea anchor help despawn",
                "as Bea anchor help list",
                "as Bea anchor help remove",
                "as Bea an help teleport",
                "as Bea an about",
                "as Bea anchor fly");

        // Splitting with limit -1 keeps trailing empty parts, so length minus one is the exact
        // count of headers, here 2.
        assertEquals(2, output.split("\\[Bea] Attuned Anchors commands:", -1).length - 1, output);
        assertTrue(output.contains("[Bea] Shows the installed Attuned Anchors version, author, Modrinth page, and report link."), output);
        assertTrue(output.contains("[Bea] Spawns and registers a complete Local or Global Anchor."), output);
        assertTrue(output.contains("[Bea] Despawns the nearest registered anchor structure within 32 blocks."), output);
        assertTrue(output.contains("[Bea] Lists anchors visible to you."), output);
        assertTrue(output.contains("[Bea] Forgets the nearest anchor record without breaking blocks."), output);
        assertTrue(output.contains("[Bea] Teleports to a named attuned anchor."), output);
        assertTrue(output.contains("[Bea] Attuned Anchors 1.0.0"), output);
        // The parser echoes the input with a marker at the point where it failed.
        assertTrue(output.contains("[Bea] Unknown or incomplete command, see below for error\n[Bea] anchor fly<--[HERE]"), output);
    }
}
