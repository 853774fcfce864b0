/*
 * Fills the barrel beside an anchor with eight named name tags, then removes Cid from the anchor's
 * users view. Both the authorized player list and the barrel contents must lose that name while
 * keeping the others in order.
 */
package eu.rennerel.attunedanchors.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.LauncherRun;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsersViewTest {
    @TempDir
    Path gameDir;

    @Test
    void removingAUserTakesTheirNameTagOutOfTheBarrel() throws Exception {
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);
        List<String> users = List.of("Alex", "Bea", "Cid", "Dee", "Eve", "Fay", "Gus", "Hal");
        // The slot is the name's index in the list, so Alex goes into slot 0 and Hal into slot 7;
        // indexOf gives distinct slots only because no name repeats.
        List<String> tags = users.stream().map(name -> "put -2 63 -4 " + users.indexOf(name) + " minecraft:name_tag " + name).toList();

        // script merges the plain lines and the tags list into one command sequence, in the order
        // given.
        String output = LauncherRun.client(gameDir, LauncherRun.script(
                "as Alex anchor spawn local red star Home",
                tags,
                "tick 20",
                "key n", "tick",
                "click 324 60", "tick",
                "screenshot " + gameDir.resolve("users.png"),
                // Six names fit a page: the pager shows the next two rows, whose first name is Cid.
                "click 272 210",
                "click 20 76",
                "tick 2",
                "block -2 63 -4"));

        // The remaining seven names keep their slot order, with only Cid missing.
        assertEquals(List.of("Alex", "Bea", "Dee", "Eve", "Fay", "Gus", "Hal"), ClientAnchorStore.all().getFirst().users());
        assertFalse(output.contains("minecraft:name_tag \"Cid\""), output);
        // Alex is still in slot 0, so removing a user leaves the other tags where they were.
        assertTrue(output.contains("slot 0: minecraft:name_tag \"Alex\""), output);
    }
}
