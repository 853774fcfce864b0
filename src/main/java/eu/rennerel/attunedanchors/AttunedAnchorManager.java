/*
 * Central server-side coordinator for attuned anchors. It owns one AnchorStore and builds every
 * service around it, and it turns player actions such as building, editing, deleting, removing
 * access names and teleporting into store changes. After each change it pushes the resulting
 * anchor list to clients as a VisibleAnchorsPayload. Permission checks combine
 * AttunedAnchors.ADMIN_PERMISSIONS with dimension, activity and distance rules. A tick counter
 * drives pending activations and debug rendering on every tick, and every 20th tick runs a
 * validation and access pass. Per-player last-sent snapshots are then compared so that only
 * clients whose view changed receive a new payload.
 */
package eu.rennerel.attunedanchors;

import eu.rennerel.attunedanchors.access.AnchorAccessScanner;
import eu.rennerel.attunedanchors.activation.AnchorActivationService;
import eu.rennerel.attunedanchors.debug.AnchorDebugHighlighter;
import eu.rennerel.attunedanchors.model.AnchorNameFormatter;
import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.model.WaypointRecord;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;
import eu.rennerel.attunedanchors.storage.AnchorStore;
import eu.rennerel.attunedanchors.teleport.AnchorTeleportService;
import eu.rennerel.attunedanchors.validation.AnchorValidationService;
import eu.rennerel.attunedanchors.validation.StructureValidator;
import eu.rennerel.attunedanchors.world.AnchorBuilder;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ItemFrame;

public final class AttunedAnchorManager {
    /**
     * Single store handed to every service below, so they all read and write the same records.
     */
    private final AnchorStore store = new AnchorStore();
    private final AnchorBuilder builder = new AnchorBuilder();
    private final StructureValidator validator = new StructureValidator();
    private final AnchorValidationService validationService = new AnchorValidationService(store, builder, validator);
    private final AnchorTeleportService teleportService = new AnchorTeleportService(store);
    private final AnchorAccessScanner accessScanner = new AnchorAccessScanner(store, builder);
    private final AnchorDebugHighlighter debugHighlighter = new AnchorDebugHighlighter();
    /**
     * Receives syncAll as a callback so a completed activation can push a refreshed payload to
     * every online player.
     */
    private final AnchorActivationService activationService = new AnchorActivationService(store, builder, validator, accessScanner, debugHighlighter, this::syncAll);
    /**
     * Per-player snapshots, keyed by player UUID, of what the last payload contained. sync and
     * syncVisibilityChanges both write them, and syncVisibilityChanges compares fresh values
     * against them to skip unchanged clients.
     */
    private final Map<UUID, Set<UUID>> lastVisibleAnchors = new HashMap<>();
    private final Map<UUID, Set<UUID>> lastManageableAnchors = new HashMap<>();
    private final Map<UUID, Set<UUID>> lastDefaultHudAnchors = new HashMap<>();
    private final Map<UUID, Set<UUID>> lastTeleportableAnchors = new HashMap<>();
    /**
     * Holds the anchorStates string set, so a change to active, enabled or status is detected even
     * when every id set stays the same.
     */
    private final Map<UUID, Set<String>> lastAnchorStates = new HashMap<>();
    private final Map<UUID, Boolean> lastMenuPermissions = new HashMap<>();
    private final Map<UUID, Boolean> lastEditPermissions = new HashMap<>();
    /**
     * Incremented once per tick call. It is passed to the activation and debug services as their
     * time base and gates the 20-tick pass.
     */
    private int tickCounter;

    public void load(MinecraftServer server) {
        store.load(server);
    }

    public void save() {
        store.save();
    }

    public AnchorBuilder.BuildResult build(ServerPlayer player, AnchorType type) {
        return build(player, type, null, MarkerColor.GOLD, MarkerIcon.ANCHOR);
    }

    public AnchorBuilder.BuildResult build(ServerPlayer player, AnchorType type, String requestedName, MarkerColor color) {
        return build(player, type, requestedName, color, MarkerIcon.ANCHOR);
    }

    /**
     * Refuses without spawn permission before touching the world. The structure origin is four
     * blocks ahead in the facing direction, so a player at x=10 facing east gets origin x=14.
     * Nothing is stored if the builder fails. On success the record gets the next fallback number
     * for that dimension, a name defaulting to "Waypoint N" and rotation 0, its candles are set
     * unlit, and only the building player is resynced.
     */
    public AnchorBuilder.BuildResult build(ServerPlayer player, AnchorType type, String requestedName, MarkerColor color, MarkerIcon icon) {
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canSpawn(player)) {
            return AnchorBuilder.BuildResult.failure("You do not have permission to spawn attuned anchors.");
        }
        ServerLevel level = player.level();
        Direction direction = player.getDirection();
        BlockPos origin = player.blockPosition().relative(direction, 4);
        AnchorBuilder.BuildResult result = builder.build(level, origin, type);
        if (!result.success()) {
            return result;
        }
        String dimensionId = dimensionId(level);
        int fallback = store.nextFallbackNumber(dimensionId);
        String name = AnchorNameFormatter.storedName(requestedName, "Waypoint " + fallback, AttunedAnchors.CONFIG);
        WaypointRecord record = createRecord(type, origin, dimensionId, fallback, name, 0, color, icon, result.candles());
        store.upsert(record);
        builder.setCandlesLit(level, record, false);
        sync(player);
        return result;
    }

    /**
     * Admins see every active anchor in their current dimension regardless of range or access.
     * Everyone else gets the active anchors that pass record.isVisibleTo for their position, UUID
     * and scoreboard name. Inactive anchors are never returned.
     */
    public List<WaypointRecord> visibleTo(ServerPlayer player) {
        String dimensionId = dimensionId(player.level());
        BlockPos pos = player.blockPosition();
        if (AttunedAnchors.ADMIN_PERMISSIONS.isAdmin(player)) {
            return store.all().stream()
                    .filter(WaypointRecord::active)
                    .filter(record -> record.dimensionId().equals(dimensionId))
                    .toList();
        }
        return store.all().stream()
                .filter(WaypointRecord::active)
                .filter(record -> record.isVisibleTo(dimensionId, pos.getX(), pos.getY(), pos.getZ(), player.getUUID(), player.getScoreboardName()))
                .toList();
    }

    /**
     * Players with teleport permission get every stored record, across all dimensions and
     * including inactive ones. Others get visibleTo passed through a LinkedHashSet, which drops
     * duplicates but keeps order. This list is the base for every id list in the payload.
     */
    public List<WaypointRecord> menuRecordsFor(ServerPlayer player) {
        if (AttunedAnchors.ADMIN_PERMISSIONS.canTeleport(player)) {
            return List.copyOf(store.all());
        }
        return List.copyOf(new LinkedHashSet<>(visibleTo(player)));
    }

    /**
     * Looks up the record nearest the player in the player's dimension with limit 32 and removes
     * it from the store only if canRemoveCommand allows. Unlike despawnNearest, builder.despawn is
     * not called. An empty result covers both "nothing found" and "not permitted".
     */
    public Optional<WaypointRecord> removeNearest(ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        Optional<WaypointRecord> record = store.nearest(dimensionId(player.level()), pos.getX(), pos.getY(), pos.getZ(), 32);
        Optional<WaypointRecord> removable = record.filter(found -> canRemoveCommand(player, found));
        removable.ifPresent(found -> {
            store.remove(found);
            syncAll(player.level().getServer());
        });
        return removable;
    }

    /**
     * Returns false for an unknown id or when canEditMarkerSettings refuses. The requested name is
     * cleaned by AnchorNameFormatter with the current name as fallback. The copy from
     * withMarkerSettings then replaces the stored record, and all players are resynced.
     */
    public boolean updateMarkerSettings(ServerPlayer player, UUID id, String name, MarkerColor color, MarkerIcon icon) {
        Optional<WaypointRecord> record = store.byId(id);
        if (record.isEmpty()) {
            return false;
        }
        WaypointRecord found = record.get();
        if (!canEditMarkerSettings(player, found)) {
            return false;
        }
        String cleanedName = AnchorNameFormatter.storedName(name, found.name(), AttunedAnchors.CONFIG);
        store.upsert(store.withMarkerSettings(found, cleanedName, color, icon));
        syncAll(player.level().getServer());
        return true;
    }

    /**
     * The record's own dimension must have a loaded level, because level returns null otherwise,
     * and canManage must pass. The structure is despawned before the record leaves the store, and
     * then everyone is resynced.
     */
    public boolean deleteAnchor(ServerPlayer player, UUID id) {
        Optional<WaypointRecord> record = store.byId(id);
        if (record.isEmpty()) {
            return false;
        }
        WaypointRecord found = record.get();
        ServerLevel level = level(player.level().getServer(), found.dimensionId());
        if (level == null || !canManage(player, found)) {
            return false;
        }
        builder.despawn(level, found, false);
        store.remove(found);
        syncAll(level.getServer());
        return true;
    }

    /**
     * Null or blank names fail before any lookup, and the name is trimmed before removeNameTags
     * runs. The anchor is rescanned right afterwards so its access data reflects the removal. All
     * players are resynced even when nothing matched, and the return value only reports whether a
     * tag was removed.
     */
    public boolean removeAccessName(ServerPlayer player, UUID id, String playerName) {
        Optional<WaypointRecord> record = store.byId(id);
        if (record.isEmpty() || playerName == null || playerName.isBlank()) {
            return false;
        }
        WaypointRecord found = record.get();
        ServerLevel level = level(player.level().getServer(), found.dimensionId());
        if (level == null || !canManage(player, found)) {
            return false;
        }
        boolean removed = accessScanner.removeNameTags(level, found, playerName.trim());
        accessScanner.scan(level.getServer(), level, found);
        syncAll(level.getServer());
        return removed;
    }

    /**
     * Uses the same nearest lookup as removeNearest but is gated by canDespawnCommand, and it also
     * despawns the structure. Using the player's level is correct here because the lookup was
     * limited to that dimension.
     */
    public Optional<WaypointRecord> despawnNearest(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos pos = player.blockPosition();
        Optional<WaypointRecord> record = store.nearest(dimensionId(level), pos.getX(), pos.getY(), pos.getZ(), 32);
        Optional<WaypointRecord> despawnable = record.filter(found -> canDespawnCommand(player, found));
        despawnable.ifPresent(found -> {
            builder.despawn(level, found);
            store.remove(found);
            syncAll(level.getServer());
        });
        return despawnable;
    }

    /**
     * The player is resynced after every attempt, whether or not the teleport succeeded.
     */
    public AnchorTeleportService.TeleportResult teleportToAnchor(ServerPlayer player, UUID id) {
        AnchorTeleportService.TeleportResult result = teleportService.teleportToAnchor(player, id);
        sync(player);
        return result;
    }

    /**
     * Activation and debug rendering run on every call. Every 20th call validates all records,
     * scans access on active ones, and then checks each player for changes.
     */
    public void tick(MinecraftServer server) {
        tickCounter++;
        activationService.processPending(server, tickCounter);
        debugHighlighter.render(server, tickCounter);
        if (tickCounter % 20 == 0) {
            boolean validationChanged = false;
            // Iterates over a copy, so validation can update the store without disturbing the
            // loop. Every record is validated, active or not, and a record whose dimension has no
            // loaded level is skipped.
            for (WaypointRecord record : List.copyOf(store.all())) {
                ServerLevel level = level(server, record.dimensionId());
                if (level != null) {
                    validationChanged |= validationService.validateRecord(level, record, true);
                }
            }
            boolean accessChanged = false;
            // Runs on a fresh copy taken after validation, so it sees the active state that
            // validation left behind. Only active records are scanned.
            for (WaypointRecord record : List.copyOf(store.all())) {
                ServerLevel level = level(server, record.dimensionId());
                if (level != null && record.active()) {
                    accessChanged |= accessScanner.scan(server, level, record);
                }
            }
            // A full sync goes out only if either pass reported a change. That sync refreshes
            // every snapshot, so the following syncVisibilityChanges sends only to players whose
            // view changed for other reasons, such as moving or a permission change.
            if (validationChanged || accessChanged) {
                syncAll(server);
            }
            syncVisibilityChanges(server);
        }
    }

    /**
     * Called from the item-frame use callback. It hands the frame to the activation service
     * together with the current tickCounter.
     */
    public void queueActivation(ServerLevel level, ServerPlayer player, ItemFrame frame) {
        activationService.queue(level, player, frame, tickCounter);
    }

    public AnchorActivationService.ActivationResult tryActivateNear(ServerLevel level, ItemFrame frame) {
        return activationService.tryActivateNear(level, frame, tickCounter);
    }

    /**
     * Does nothing for clients that cannot receive VisibleAnchorsPayload. Otherwise it builds the
     * id lists from menuRecordsFor and records them in every last-sent map before sending, so
     * syncVisibilityChanges will not resend the same state on its next pass.
     */
    public void sync(ServerPlayer player) {
        if (ServerPlayNetworking.canSend(player, VisibleAnchorsPayload.TYPE)) {
            List<WaypointRecord> records = menuRecordsFor(player);
            List<UUID> manageable = manageableIds(player, records);
            List<UUID> defaultHud = defaultHudIds(player, records);
            List<UUID> teleportable = teleportableIds(player, records);
            boolean canOpenMenu = AttunedAnchors.ADMIN_PERMISSIONS.canOpenMenu(player);
            boolean canEditMarkers = AttunedAnchors.ADMIN_PERMISSIONS.canEdit(player);
            lastVisibleAnchors.put(player.getUUID(), visibleIds(records));
            lastManageableAnchors.put(player.getUUID(), new LinkedHashSet<>(manageable));
            lastDefaultHudAnchors.put(player.getUUID(), new LinkedHashSet<>(defaultHud));
            lastTeleportableAnchors.put(player.getUUID(), new LinkedHashSet<>(teleportable));
            lastAnchorStates.put(player.getUUID(), anchorStates(records));
            lastMenuPermissions.put(player.getUUID(), canOpenMenu);
            lastEditPermissions.put(player.getUUID(), canEditMarkers);
            ServerPlayNetworking.send(player, VisibleAnchorsPayload.fromRecords(canOpenMenu, canEditMarkers, records, manageable, defaultHud, teleportable));
        }
    }

    private void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sync(player);
        }
    }

    /**
     * Rebuilds the same data that sync would send and compares it with the stored snapshot,
     * ignoring order because sets are compared. A player with no stored entry gets null from the
     * maps, which never equals, so that player's first pass always sends. Snapshots are updated
     * before the canSend check, so a client without the channel still has its state recorded.
     */
    private void syncVisibilityChanges(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            List<WaypointRecord> records = menuRecordsFor(player);
            Set<UUID> visibleIds = visibleIds(records);
            List<UUID> manageable = manageableIds(player, records);
            List<UUID> defaultHud = defaultHudIds(player, records);
            List<UUID> teleportable = teleportableIds(player, records);
            Set<UUID> manageableIds = new LinkedHashSet<>(manageable);
            Set<UUID> defaultHudIds = new LinkedHashSet<>(defaultHud);
            Set<UUID> teleportableIds = new LinkedHashSet<>(teleportable);
            Set<String> anchorStates = anchorStates(records);
            boolean canOpenMenu = AttunedAnchors.ADMIN_PERMISSIONS.canOpenMenu(player);
            boolean canEditMarkers = AttunedAnchors.ADMIN_PERMISSIONS.canEdit(player);
            if (visibleIds.equals(lastVisibleAnchors.get(player.getUUID()))
                    && manageableIds.equals(lastManageableAnchors.get(player.getUUID()))
                    && defaultHudIds.equals(lastDefaultHudAnchors.get(player.getUUID()))
                    && teleportableIds.equals(lastTeleportableAnchors.get(player.getUUID()))
                    && anchorStates.equals(lastAnchorStates.get(player.getUUID()))
                    && Boolean.valueOf(canOpenMenu).equals(lastMenuPermissions.get(player.getUUID()))
                    && Boolean.valueOf(canEditMarkers).equals(lastEditPermissions.get(player.getUUID()))) {
                continue;
            }
            lastVisibleAnchors.put(player.getUUID(), visibleIds);
            lastManageableAnchors.put(player.getUUID(), manageableIds);
            lastDefaultHudAnchors.put(player.getUUID(), defaultHudIds);
            lastTeleportableAnchors.put(player.getUUID(), teleportableIds);
            lastAnchorStates.put(player.getUUID(), anchorStates);
            lastMenuPermissions.put(player.getUUID(), canOpenMenu);
            lastEditPermissions.put(player.getUUID(), canEditMarkers);
            if (ServerPlayNetworking.canSend(player, VisibleAnchorsPayload.TYPE)) {
                ServerPlayNetworking.send(player, VisibleAnchorsPayload.fromRecords(canOpenMenu, canEditMarkers, records, manageable, defaultHud, teleportable));
            }
        }
    }

    /**
     * Keeps the ids that pass canManage. For non-admins that is at most one id, the nearest
     * anchor.
     */
    private List<UUID> manageableIds(ServerPlayer player, List<WaypointRecord> records) {
        return records.stream().filter(record -> canManage(player, record)).map(WaypointRecord::id).toList();
    }

    private List<UUID> defaultHudIds(ServerPlayer player, List<WaypointRecord> records) {
        String dimensionId = dimensionId(player.level());
        BlockPos pos = player.blockPosition();
        return records.stream()
                .filter(record -> isHudVisibleByDefault(player, record, dimensionId, pos))
                .map(WaypointRecord::id)
                .toList();
    }

    /**
     * Without teleport permission the list is empty. With it, menuRecordsFor has already returned
     * every stored record, so every id is included.
     */
    private List<UUID> teleportableIds(ServerPlayer player, List<WaypointRecord> records) {
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canTeleport(player)) {
            return List.of();
        }
        return records.stream()
                .map(WaypointRecord::id)
                .toList();
    }

    /**
     * Disabled or inactive anchors are never shown by default. Players with teleport permission
     * also get every GLOBAL anchor in their current dimension regardless of range. Every other
     * case falls back to record.isVisibleTo.
     */
    private boolean isHudVisibleByDefault(ServerPlayer player, WaypointRecord record, String dimensionId, BlockPos pos) {
        if (!record.active() || !record.enabled()) {
            return false;
        }
        if (AttunedAnchors.ADMIN_PERMISSIONS.canTeleport(player) && record.type() == AnchorType.GLOBAL && record.dimensionId().equals(dimensionId)) {
            return true;
        }
        return record.isVisibleTo(dimensionId, pos.getX(), pos.getY(), pos.getZ(), player.getUUID(), player.getScoreboardName());
    }

    private Set<UUID> visibleIds(List<WaypointRecord> records) {
        return records.stream()
                .map(WaypointRecord::id)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Builds one string per record in the form id:active:enabled:status. For example, an active,
     * enabled record gives its UUID, then ":true:true:", then its status, so flipping either flag
     * or changing the status alters the set.
     */
    static Set<String> anchorStates(List<WaypointRecord> records) {
        return records.stream()
                .map(record -> record.id() + ":" + record.active() + ":" + record.enabled() + ":" + record.status())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Both timestamps share one Instant. LOCAL anchors take their radius from config and every
     * other type gets -1. The string "server", the empty list and the value 2 are fixed for every
     * new record.
     */
    private WaypointRecord createRecord(AnchorType type, BlockPos origin, String dimensionId, int fallback, String name, int rotation, MarkerColor color, MarkerIcon icon, List<CandleRequirement> candles) {
        Instant now = Instant.now();
        return new WaypointRecord(
                UUID.randomUUID(),
                name,
                fallback,
                type,
                "server",
                dimensionId,
                origin.getX(),
                origin.getY(),
                origin.getZ(),
                now,
                now,
                true,
                false,
                AnchorStatus.ACTIVE,
                type == AnchorType.LOCAL ? AttunedAnchors.CONFIG.localRadius() : -1,
                rotation,
                color,
                icon,
                candles,
                List.of(),
                2
        );
    }

    /**
     * Admins may manage any record, in any dimension and even when inactive. Others need the same
     * dimension, an active record and manage permission, and the record must be the one
     * store.nearest returns with limit 32. With anchors A and B both in range and A closer, only A
     * is manageable.
     */
    private boolean canManage(ServerPlayer player, WaypointRecord record) {
        if (AttunedAnchors.ADMIN_PERMISSIONS.isAdmin(player)) {
            return true;
        }
        if (!record.dimensionId().equals(dimensionId(player.level()))) {
            return false;
        }
        if (!record.active()) {
            return false;
        }
        BlockPos pos = player.blockPosition();
        return AttunedAnchors.ADMIN_PERMISSIONS.canManage(player)
                && store.nearest(record.dimensionId(), pos.getX(), pos.getY(), pos.getZ(), 32)
                .map(nearest -> nearest.id().equals(record.id()))
                .orElse(false);
    }

    /**
     * Unlike canManage, the dimension and active checks come before the admin shortcut, so even
     * admins cannot edit inactive or other-dimension anchors. Non-admins need edit permission and
     * must pass record.isVisibleTo, and no nearest-anchor rule applies.
     */
    private boolean canEditMarkerSettings(ServerPlayer player, WaypointRecord record) {
        String dimensionId = dimensionId(player.level());
        if (!record.dimensionId().equals(dimensionId)) {
            return false;
        }
        if (!record.active()) {
            return false;
        }
        if (AttunedAnchors.ADMIN_PERMISSIONS.isAdmin(player)) {
            return true;
        }
        BlockPos pos = player.blockPosition();
        return AttunedAnchors.ADMIN_PERMISSIONS.canEdit(player)
                && record.isVisibleTo(dimensionId, pos.getX(), pos.getY(), pos.getZ(), player.getUUID(), player.getScoreboardName());
    }

    /**
     * Each command check requires its own command permission on top of canManage.
     */
    private boolean canRemoveCommand(ServerPlayer player, WaypointRecord record) {
        return AttunedAnchors.ADMIN_PERMISSIONS.canRemove(player) && canManage(player, record);
    }

    private boolean canDespawnCommand(ServerPlayer player, WaypointRecord record) {
        return AttunedAnchors.ADMIN_PERMISSIONS.canDespawn(player) && canManage(player, record);
    }

    /**
     * Returns the dimension key's identifier as a string, the same form records keep in
     * dimensionId.
     */
    private String dimensionId(ServerLevel level) {
        return level.dimension().identifier().toString();
    }

    /**
     * Linear search over the server's levels. It returns null when no level matches, and callers
     * treat that as skip or fail.
     */
    private ServerLevel level(MinecraftServer server, String dimensionId) {
        for (ServerLevel level : server.getAllLevels()) {
            if (dimensionId(level).equals(dimensionId)) {
                return level;
            }
        }
        return null;
    }
}
