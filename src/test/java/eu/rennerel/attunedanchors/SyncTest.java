package eu.rennerel.attunedanchors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.client.ClientAnchorStore;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncTest {
    @TempDir
    Path gameDir;

    @Test
    void moddedClientReceivesVisibleAnchorsAfterEachChange() throws Exception {
        LauncherRun.writePermissions(gameDir, "{\"groups\": {\"default\": [\"attunedanchors.menu\", \"attunedanchors.command.spawn\"]}, \"players\": {}}");

        LauncherRun.run(new String[] {"--dir", gameDir.toString(), "--player", "Alex"},
                "join Bea",
                "as Alex anchor spawn local red star Home",
                "as Bea anchor spawn local blue star Other",
                "put -2 63 -4 0 minecraft:name_tag Alex",
                "tick 20");

        List<VisibleAnchorsPayload.Entry> anchors = ClientAnchorStore.all();
        assertTrue(ClientAnchorStore.canOpenMenu());
        assertEquals(1, anchors.size(), anchors.toString());
        VisibleAnchorsPayload.Entry home = anchors.getFirst();
        assertEquals("[L] Home", home.name());
        assertTrue(home.enabled() && home.hudVisibleByDefault() && !home.canManage() && !home.canTeleport(), home.toString());
        assertEquals(List.of("Alex"), home.users());
    }
}
