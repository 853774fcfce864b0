/*
 * Holds the client's copy of server-sent anchors and permission flags in static fields. Server
 * payloads replace the whole list. Local edits (marker settings, user removal, anchor removal)
 * build a new list, so readers always see a complete snapshot. An inactive or disabled anchor is
 * always hidden; otherwise a local override, when present, beats the server's default. Overrides
 * survive a payload only for ids it still contains.
 */
package eu.rennerel.attunedanchors.client;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.model.AnchorNameFormatter;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class ClientAnchorStore {
    /**
     * Replaced as a whole on every change, never mutated in place.
     */
    private static List<VisibleAnchorsPayload.Entry> anchors = List.of();
    /**
     * Visibility set through toggleHidden, keyed by anchor id.
     */
    private static final Map<UUID, Boolean> HUD_OVERRIDES = new HashMap<>();
    private static boolean canOpenMenu;
    private static boolean canEditMarkers;

    private ClientAnchorStore() {
    }

    public static void replace(List<VisibleAnchorsPayload.Entry> entries) {
        // List.copyOf throws on a null list or null element.
        anchors = List.copyOf(entries);
        // Drop HUD overrides for anchors that are no longer synced
        Set<UUID> syncedIds = anchors.stream()
            .map(VisibleAnchorsPayload.Entry::id)
            .collect(Collectors.toSet());
        HUD_OVERRIDES.keySet().removeIf(id -> !syncedIds.contains(id));
    }

    public static void replace(VisibleAnchorsPayload payload) {
        // The permission flags are set before the list is replaced.
        canOpenMenu = payload.canOpenMenu();
        canEditMarkers = payload.canEditMarkers();
        replace(payload.anchors());
    }

    public static List<VisibleAnchorsPayload.Entry> all() {
        return anchors;
    }

    public static boolean canOpenMenu() {
        return canOpenMenu;
    }

    public static boolean canEditMarkers() {
        return canEditMarkers;
    }

    public static List<VisibleAnchorsPayload.Entry> visible() {
        return anchors.stream()
            .filter(ClientAnchorStore::isHudVisible)
            .toList();
    }

    /**
     * Only the entry with a matching id is rebuilt. The display name is regenerated from the new
     * base name and the anchor's type, and all other fields are kept. An unknown id leaves the
     * list unchanged.
     */
    public static void updateMarkerSettings(UUID id, String baseName, String color, String icon) {
        anchors = anchors.stream()
            .map(entry -> entry.id().equals(id)
            ? new VisibleAnchorsPayload.Entry(
            entry.id(),
            AnchorNameFormatter.displayName(
                anchorType(entry),
                baseName,
                AttunedAnchors.CONFIG
            ),
            baseName,
            entry.type(),
            entry.dimensionId(),
            entry.x(),
            entry.y(),
            entry.z(),
            entry.active(),
            entry.enabled(),
            entry.status(),
            entry.radius(),
            color,
            icon,
            entry.canManage(),
            entry.hudVisibleByDefault(),
            entry.canTeleport(),
            entry.users()
        )
            : entry).toList();
    }

    /**
     * A null or blank name does nothing. Every user matching case-insensitively is removed.
     */
    public static void removeUser(UUID id, String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return;
        }

        anchors = anchors.stream()
            .map(entry -> entry.id().equals(id)
                ? withUsers(entry, entry.users().stream()
                .filter(user -> !user.equalsIgnoreCase(playerName))
                .toList())
                : entry)
            .toList();
    }

    public static void removeAnchor(UUID id) {
        anchors = anchors.stream()
            .filter(entry -> !entry.id().equals(id))
            .toList();
        HUD_OVERRIDES.remove(id);
    }

    private static VisibleAnchorsPayload.Entry withUsers(VisibleAnchorsPayload.Entry entry, List<String> users) {
        return new VisibleAnchorsPayload.Entry(
            entry.id(),
            entry.name(),
            entry.baseName(),
            entry.type(),
            entry.dimensionId(),
            entry.x(),
            entry.y(),
            entry.z(),
            entry.active(),
            entry.enabled(),
            entry.status(),
            entry.radius(),
            entry.color(),
            entry.icon(),
            entry.canManage(),
            entry.hudVisibleByDefault(),
            entry.canTeleport(),
            users
        );
    }

    private static AnchorType anchorType(VisibleAnchorsPayload.Entry entry) {
        return entry.type().toLowerCase(Locale.ROOT).contains("global")
            ? AnchorType.GLOBAL
            : AnchorType.LOCAL;
    }

    /**
     * An id that is not present counts as not hidden.
     */
    public static boolean isHidden(UUID id) {
        return anchors.stream()
            .filter(entry -> entry.id().equals(id))
            .findFirst()
            .map(entry -> !isHudVisible(entry))
            .orElse(false);
    }

    /**
     * Only active anchors can be toggled. The override stores the flipped current visibility, so
     * two toggles restore the state but leave an override entry. A disabled anchor still stays
     * hidden despite any override.
     */
    public static void toggleHidden(UUID id) {
        anchors.stream()
            .filter(entry -> entry.id().equals(id))
            .findFirst()
            .filter(VisibleAnchorsPayload.Entry::active)
            .ifPresent(entry -> HUD_OVERRIDES.put(id, !isHudVisible(entry)));
    }

    public static boolean isHudVisible(VisibleAnchorsPayload.Entry entry) {
        if (!entry.active() || !entry.enabled()) {
            return false;
        }
        return HUD_OVERRIDES.getOrDefault(entry.id(), entry.hudVisibleByDefault());
    }

    /**
     * Straight-line distance from the player's position to the anchor's raw block coordinates. It
     * returns 0 when there is no player.
     */
    public static double distanceToPlayer(VisibleAnchorsPayload.Entry entry) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return 0.0D;
        }

        Vec3 position = client.player.position();
        double x = position.x - entry.x();
        double y = position.y - entry.y();
        double z = position.z - entry.z();
        return Math.sqrt(x * x + y * y + z * z);
    }
}
