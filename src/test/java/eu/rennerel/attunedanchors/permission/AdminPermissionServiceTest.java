/*
 * Loads permissions.json from a temporary game directory shared by all the methods here, and
 * checks group counts, player assignments and the capability checks. Every method writes or
 * deletes the file before calling loadPermissions, so the order in which they run does not matter.
 * The one-time setup points the loader at the directory and creates a server for building players.
 */
package eu.rennerel.attunedanchors.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminPermissionServiceTest {
    @TempDir
    static Path gameDir;
    private static Path file;
    private static MinecraftServer server;
    /**
     * JUnit's default lifecycle creates a new instance, and so a new service, for each method.
     */
    private final AdminPermissionService permissions = new AdminPermissionService();

    @BeforeAll
    static void setUp() {
        FabricLoader.setUp(gameDir, EnvType.SERVER);
        file = gameDir.resolve("config/attunedanchors/permissions.json");
        server = new MinecraftServer(gameDir.resolve("world"));
    }

    private static ServerPlayer player(String name) {
        return new ServerPlayer(server.overworld(), name);
    }

    @Test
    void defaultFileGivesEveryoneTheDefaultGroupOnly() throws Exception {
        // With the file gone, loading writes a default file, which the next assertion reads.
        Files.deleteIfExists(file);
        permissions.loadPermissions();

        assertTrue(Files.readString(file).contains("\"attunedanchors.command.list\""));
        assertEquals(2, permissions.groupCount());
        assertEquals(0, permissions.playerGroupAssignmentCount());
        ServerPlayer bea = player("Bea");
        assertTrue(permissions.canOpenMenu(bea) && permissions.canList(bea));
        // Without any assignment, Bea gets only the rights of the default group.
        assertFalse(permissions.canSpawn(bea) || permissions.canEdit(bea) || permissions.isAdmin(bea) || permissions.canSeeUpdateNotice(bea));
    }

    @Test
    void playersGetTheirGroupsByNameOrUuidAndAdminGrantsAll() throws Exception {
        ServerPlayer cid = player("Cid");
        // Players are keyed by a lowercase name, by a UUID string and by a capitalised name; this
        // file defines only builders and admin.
        Files.writeString(file, "{\"groups\": {\"builders\": [\"attunedanchors.command.spawn\", \"attunedanchors.edit\"], \"admin\": [\"attunedanchors.admin\"]},"
                + " \"players\": {\"bea\": [\"builders\"], \"" + cid.getUUID() + "\": [\"builders\"], \"Alex\": [\"admin\"]}}");
        permissions.loadPermissions();

        ServerPlayer bea = player("Bea");
        // One assignment per entry under players.
        assertEquals(3, permissions.playerGroupAssignmentCount());
        // Bea matches the lowercase key bea, so name keys are matched regardless of case.
        assertTrue(permissions.canSpawn(bea) && permissions.canEdit(cid));
        // The builders group grants only spawn and edit, and the file defines no other group for
        // them, so the menu, manage and teleport checks stay false.
        assertFalse(permissions.canOpenMenu(bea) || permissions.canManage(cid) || permissions.canTeleport(bea));
        ServerPlayer alex = player("Alex");
        assertTrue(permissions.isAdmin(alex) && permissions.canTeleport(alex) && permissions.canDespawn(alex)
                && permissions.canRemove(alex) && permissions.canManage(alex) && permissions.canSeeUpdateNotice(alex));
    }

    @Test
    void brokenFileFallsBackToTheDefaults() throws Exception {
        // A file without groups is rejected: the two default groups are used, and the admin
        // assignment for Bea is ignored.
        Files.writeString(file, "{\"players\": {\"Bea\": [\"admin\"]}}");
        permissions.loadPermissions();

        assertEquals(2, permissions.groupCount());
        assertFalse(permissions.isAdmin(player("Bea")));
        assertTrue(permissions.canList(player("Bea")));
    }
}
