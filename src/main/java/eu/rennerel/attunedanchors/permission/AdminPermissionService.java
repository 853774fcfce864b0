/*
 * Loads a table of groups and player assignments from the mod's config folder, and answers
 * per-player node checks for the mod's features. loadPermissions must run before the checks follow
 * the file. Until then, or after any failed read, the built-in defaults apply: menu and
 * command.list for everyone, and admin only through the admin group. Every public check except
 * isAdmin and canTeleport goes through has, which accepts admins at once, and then through check.
 * check works out the file's answer and passes it along with the namespaced node.
 */
package eu.rennerel.attunedanchors.permission;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import eu.rennerel.attunedanchors.AttunedAnchors;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

// Asks the Fabric Permission API for each node; what permissions.json grants the player is the default answer,
// so a permission mod overrides the file and without one the file decides.
public final class AdminPermissionService {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String PREFIX = AttunedAnchors.MOD_ID + ".";
    private static final String DEFAULT_GROUP = "default";

    /**
     * Starts as the defaults so checks made before loadPermissions still get an answer. Each load
     * replaces the whole object; it is never edited in place.
     */
    private PermissionFile permissions = PermissionFile.defaults();

    public void loadPermissions() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("attunedanchors").resolve("permissions.json");
        try {
            Files.createDirectories(path.getParent());
            // A missing file is first written with the defaults, so a first start leaves an
            // editable example that is then read back like any other file.
            if (Files.notExists(path)) {
                writeDefault(path);
            }
            try (Reader reader = Files.newBufferedReader(path)) {
                permissions = validated(GSON.fromJson(reader, PermissionFile.class));
            }
        } catch (IOException | RuntimeException exception) {
            // RuntimeException is caught too, because malformed JSON and a file without groups
            // both raise JsonParseException. Any earlier table is dropped for the defaults, not
            // kept.
            AttunedAnchors.LOGGER.warn("Could not load permissions at {}; using the default groups.", path, exception);
            permissions = PermissionFile.defaults();
        }
    }

    public int groupCount() {
        return permissions.groups.size();
    }

    public int playerGroupAssignmentCount() {
        // Counts one entry per listed group, so a player listed under both name and UUID, or a
        // group repeated in one list, counts again. For example, a name key with [admin] plus a
        // UUID key with [admin, default] gives 3.
        return permissions.players.values().stream().mapToInt(List::size).sum();
    }

    public boolean isAdmin(ServerPlayer player) {
        return check(player, "admin");
    }

    public boolean canTeleport(ServerPlayer player) {
        // Teleporting has no node of its own; only the admin node allows it.
        return isAdmin(player);
    }

    public boolean canOpenMenu(ServerPlayer player) {
        return has(player, "menu");
    }

    public boolean canEdit(ServerPlayer player) {
        return has(player, "edit");
    }

    public boolean canManage(ServerPlayer player) {
        return has(player, "manage");
    }

    public boolean canList(ServerPlayer player) {
        return has(player, "command.list");
    }

    public boolean canSpawn(ServerPlayer player) {
        return has(player, "command.spawn");
    }

    public boolean canRemove(ServerPlayer player) {
        return has(player, "command.remove");
    }

    public boolean canDespawn(ServerPlayer player) {
        return has(player, "command.despawn");
    }

    public boolean canSeeUpdateNotice(ServerPlayer player) {
        return has(player, "update.notify");
    }

    // The admin node grants every other node.
    private boolean has(ServerPlayer player, String node) {
        return isAdmin(player) || check(player, node);
    }

    private boolean check(ServerPlayer player, String node) {
        // The file's answer is computed on every call, even when a permission mod will decide. The
        // API node uses the mod id as namespace and the node as path, while the file looks up the
        // same node as the mod id, a dot and the node.
        return player.checkPermission(Identifier.fromNamespaceAndPath(AttunedAnchors.MOD_ID, node), fileGrants(player, PREFIX + node));
    }

    private boolean fileGrants(ServerPlayer player, String permission) {
        String uuid = player.getUUID().toString();
        // A key matches when it equals the player's current name or UUID string, ignoring case,
        // and the groups of every matching key are tried. The default group is tried last for
        // everyone, listed or not.
        return permissions.players.entrySet().stream()
                .filter(entry -> entry.getKey().equalsIgnoreCase(player.getScoreboardName()) || entry.getKey().equalsIgnoreCase(uuid))
                .flatMap(entry -> entry.getValue().stream())
                .anyMatch(group -> groupGrants(group, permission))
                || groupGrants(DEFAULT_GROUP, permission);
    }

    private boolean groupGrants(String group, String permission) {
        // Exact, case-sensitive match on the full dotted string, so a group grants only the nodes
        // written out in full. A group name that is missing from groups grants nothing.
        return permissions.groups.getOrDefault(group, List.of()).contains(permission);
    }

    private static PermissionFile validated(PermissionFile file) {
        // Gson gives null for an empty file or a literal null. Both, and a file without groups,
        // throw here so that loadPermissions falls back to the defaults.
        if (file == null || file.groups == null) {
            throw new JsonParseException("permissions.json must define groups");
        }
        if (file.players == null) {
            // players may be left out of the file and then becomes an empty map.
            file.players = new LinkedHashMap<>();
        }
        return file;
    }

    private static void writeDefault(Path path) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(PermissionFile.defaults(), writer);
        }
    }

    private static final class PermissionFile {
        Map<String, List<String>> groups;
        Map<String, List<String>> players;

        /**
         * Builds new maps on each call, so the table written to disk and the fallback table share
         * no state. The group lists are immutable.
         */
        static PermissionFile defaults() {
            PermissionFile file = new PermissionFile();
            file.groups = new LinkedHashMap<>();
            file.groups.put(DEFAULT_GROUP, List.of(PREFIX + "menu", PREFIX + "command.list"));
            file.groups.put("admin", List.of(PREFIX + "admin"));
            file.players = new LinkedHashMap<>();
            return file;
        }
    }
}
