/*
 * Builds and serialises the server's list of anchors a player may see, together with two
 * permission flags for the client's menu and marker editing. The fromRecords overloads fill in
 * defaults and funnel into the widest one, which turns each WaypointRecord into a flat Entry of
 * strings, numbers and per-anchor flags. The payload's write emits the flags, an entry count and
 * then every entry, and read consumes exactly that sequence.
 */
package eu.rennerel.attunedanchors.network;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.model.AnchorNameFormatter;
import eu.rennerel.attunedanchors.model.AuthorizedPlayer;
import eu.rennerel.attunedanchors.model.WaypointRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record VisibleAnchorsPayload(
        boolean canOpenMenu,
        boolean canEditMarkers,
        List<Entry> anchors
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VisibleAnchorsPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("attunedanchors", "visible_anchors"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VisibleAnchorsPayload> CODEC =
            StreamCodec.of((buffer, payload) -> payload.write(buffer), VisibleAnchorsPayload::read);

    /**
     * Shortest form, with both flags true, no anchor manageable or teleportable, and every given
     * anchor shown on the HUD by default; records A and B give two entries with canManage false,
     * hudVisibleByDefault true and canTeleport false.
     */
    public static VisibleAnchorsPayload fromRecords(List<WaypointRecord> records) {
        return fromRecords(true, true, records, List.of(), records.stream().map(WaypointRecord::id).toList());
    }

    /**
     * Same defaults as above, except that anchors whose ids appear in manageableIds are marked
     * manageable.
     */
    public static VisibleAnchorsPayload fromRecords(List<WaypointRecord> records, List<UUID> manageableIds) {
        return fromRecords(true, true, records, manageableIds, records.stream().map(WaypointRecord::id).toList());
    }

    /**
     * Passes an empty teleport list, so no entry built through this overload is teleportable.
     */
    public static VisibleAnchorsPayload fromRecords(
            boolean canOpenMenu,
            boolean canEditMarkers,
            List<WaypointRecord> records,
            List<UUID> manageableIds,
            List<UUID> defaultHudIds
    ) {
        return fromRecords(
                canOpenMenu,
                canEditMarkers,
                records,
                manageableIds,
                defaultHudIds,
                List.of()
        );
    }

    /**
     * Per-record flags come from membership tests on the three id lists, ids with no matching
     * record are ignored, and record order is kept. Each contains call scans its whole list, so
     * cost grows with the record count times the list lengths.
     */
    public static VisibleAnchorsPayload fromRecords(
            boolean canOpenMenu,
            boolean canEditMarkers,
            List<WaypointRecord> records,
            List<UUID> manageableIds,
            List<UUID> defaultHudIds,
            List<UUID> teleportableIds
    ) {
        return new VisibleAnchorsPayload(
                canOpenMenu,
                canEditMarkers,
                records.stream()
                .map(record -> Entry.fromRecord(
                        record,
                        manageableIds.contains(record.id()),
                        defaultHudIds.contains(record.id()),
                        teleportableIds.contains(record.id())))
                .toList());
    }

    /**
     * Reads the two flags and a VarInt count, then that many entries, mirroring write field for
     * field; the count also presizes the list.
     */
    private static VisibleAnchorsPayload read(RegistryFriendlyByteBuf buffer) {
        boolean canOpenMenu = buffer.readBoolean();
        boolean canEditMarkers = buffer.readBoolean();
        int count = buffer.readVarInt();
        ArrayList<Entry> anchors = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            anchors.add(Entry.read(buffer));
        }

        return new VisibleAnchorsPayload(canOpenMenu, canEditMarkers, anchors);
    }

    /**
     * The entry count is written before the entries so read knows how many to consume; an empty
     * list writes just the two flags and a zero.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(canOpenMenu);
        buffer.writeBoolean(canEditMarkers);
        buffer.writeVarInt(anchors.size());

        for (Entry entry : anchors) {
            entry.write(buffer);
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Flattened, wire-ready view of one anchor: name is the display form and baseName the stored
     * name, enum-like fields travel as strings, and users holds only the authorized names.
     */
    public record Entry(
            UUID id,
            String name,
            String baseName,
            String type,
            String dimensionId,
            int x,
            int y,
            int z,
            boolean active,
            boolean enabled,
            String status,
            int radius,
            String color,
            String icon,
            boolean canManage,
            boolean hudVisibleByDefault,
            boolean canTeleport,
            List<String> users
    ) {
        /**
         * The display name is formatted from type, stored name and the mod config; type is sent as
         * its display name, status via name(), colour and icon as their ids, and authorized
         * players lose their UUIDs, keeping only names.
         */
        private static Entry fromRecord(
                WaypointRecord record,
                boolean canManage,
                boolean hudVisibleByDefault,
                boolean canTeleport
        ) {
            return new Entry(
                    record.id(),
                    AnchorNameFormatter.displayName(record.type(), record.name(), AttunedAnchors.CONFIG),
                    record.name(),
                    record.type().displayName(),
                    record.dimensionId(),
                    record.x(),
                    record.y(),
                    record.z(),
                    record.active(),
                    record.enabled(),
                    record.status().name(),
                    record.radius(),
                    record.markerColor().id(),
                    record.markerIcon().id(),
                    canManage,
                    hudVisibleByDefault,
                    canTeleport,
                    record.authorizedPlayers().stream().map(AuthorizedPlayer::playerName).toList());
        }

        /**
         * The user list comes first on the wire, before the id, so it is read first here; every
         * later read must follow write's order and length caps.
         */
        private static Entry read(RegistryFriendlyByteBuf buffer) {
            int userCount = buffer.readVarInt();
            ArrayList<String> users = new ArrayList<>(userCount);

            for (int i = 0; i < userCount; i++) {
                users.add(buffer.readUtf(64));
            }

            return new Entry(
                    buffer.readUUID(),
                    buffer.readUtf(64),
                    buffer.readUtf(64),
                    buffer.readUtf(32),
                    buffer.readUtf(128),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readUtf(64),
                    buffer.readInt(),
                    buffer.readUtf(32),
                    buffer.readUtf(32),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    users
            );
        }

        /**
         * The caps here bound each string on encode and must match those in read: 64 for user
         * names, names and status, 32 for type, colour and icon, and 128 for the dimension id.
         */
        private void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeVarInt(users.size());
            for (String user : users) {
                buffer.writeUtf(user, 64);
            }
            buffer.writeUUID(id);
            buffer.writeUtf(name, 64);
            buffer.writeUtf(baseName, 64);
            buffer.writeUtf(type, 32);
            buffer.writeUtf(dimensionId, 128);
            buffer.writeInt(x);
            buffer.writeInt(y);
            buffer.writeInt(z);
            buffer.writeBoolean(active);
            buffer.writeBoolean(enabled);
            buffer.writeUtf(status, 64);
            buffer.writeInt(radius);
            buffer.writeUtf(color, 32);
            buffer.writeUtf(icon, 32);
            buffer.writeBoolean(canManage);
            buffer.writeBoolean(hudVisibleByDefault);
            buffer.writeBoolean(canTeleport);
        }
    }
}
