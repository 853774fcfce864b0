/*
 * Checks teleport by name: permission, a missing name, duplicate names, and matching regardless of
 * case. A following remove shows where Alex ended up.
 */
package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportCommandTest {
    @TempDir
    Path gameDir;

    @Test
    void adminTeleportsByNameNextToTheAnchor() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        // "Twin" and "twin" are spawned at 500 and 600, so a case-insensitive lookup finds two.
        String output = LauncherRun.server(gameDir,
                "join Alex",
                "join Bea",
                "as Alex anchor spawn global blue star Home Base",
                "tp Alex 500.5 64 500.5",
                "as Alex anchor spawn local red star Twin",
                "tp Alex 600.5 64 600.5",
                "as Alex anchor spawn local red star twin",
                "as Bea anchor teleport Home Base",
                "as Alex anchor teleport Nowhere",
                "as Alex anchor teleport Twin",
                "as Alex anchor teleport home base",
                "as Alex anchor remove");

        assertTrue(output.contains("[Bea] You do not have permission to teleport to attuned anchors."), output);
        assertTrue(output.contains("[Alex] No attuned anchor named \"Nowhere\" found."), output);
        // Duplicate names refuse teleport rather than pick one.
        assertTrue(output.contains("[Alex] Multiple attuned anchors are named \"Twin\". Rename one before using teleport by name."), output);
        // Asked for "home base", the reply names "Home Base", so lookup ignores case.
        assertTrue(output.contains("[Alex] Teleported to \"Home Base\" attuned anchor."), output);
        // Only next to Home Base is an anchor within the 32 blocks that remove searches.
        assertTrue(output.contains("[Alex] Removed \"Home Base\" attuned anchor."), output);
    }
}
