/*
 * Teleports a server player to a stored attuned anchor and reports the outcome in chat.
 * teleportToAnchor checks permission, looks the id up in the AnchorStore and finds the loaded
 * level whose dimension id matches the record. It then picks a standing spot near the anchor and
 * moves the player there. Each path, success or failure, sends its TeleportResult to the player
 * before returning it.
 */
package eu.rennerel.attunedanchors.teleport;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.model.WaypointRecord;
import eu.rennerel.attunedanchors.storage.AnchorStore;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class AnchorTeleportService {
    private final AnchorStore store;

    public AnchorTeleportService(AnchorStore store) {
        this.store = store;
    }

    public TeleportResult teleportToAnchor(ServerPlayer player, UUID id) {
        // Permission is checked before the lookup, so a denied player gets the same message
        // whether or not the id exists.
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canTeleport(player)) {
            TeleportResult result = TeleportResult.failed("You do not have permission to teleport to attuned anchors.");
            result.sendTo(player);
            return result;
        }

        Optional<WaypointRecord> record = store.byId(id);
        if (record.isEmpty()) {
            TeleportResult result = TeleportResult.failed("No attuned anchor found.");
            result.sendTo(player);
            return result;
        }

        WaypointRecord target = record.get();
        // The dimension is matched by its string id; an unloaded or unknown dimension yields null
        // rather than an exception.
        ServerLevel level = level(player.level().getServer(), target.dimensionId());
        if (level == null) {
            TeleportResult result = TeleportResult.failed("Cannot teleport to \"" + target.name() + "\": destination dimension is not loaded.");
            result.sendTo(player);
            return result;
        }

        Vec3 destination = teleportDestination(level, target);
        // Set.of() marks no coordinate as relative, so the destination is absolute, and passing
        // the player's current yaw and pitch keeps the view direction unchanged.
        player.teleportTo(
                level,
                destination.x,
                destination.y,
                destination.z,
                Set.of(),
                player.getYRot(),
                player.getXRot(),
                true);
        TeleportResult result = TeleportResult.teleported(target);
        result.sendTo(player);
        return result;
    }

    // Prefers a free spot two blocks out from the anchor, falling back to standing on top of it.
    private Vec3 teleportDestination(ServerLevel level, WaypointRecord target) {
        BlockPos origin = new BlockPos(target.x(), target.y(), target.z());
        for (Direction direction : teleportDirections(target.rotation())) {
            // Each candidate puts the feet two blocks out horizontally and one block above the
            // anchor. Example: with the anchor at (10, 64, 10) and rotation 0, the first candidate
            // is NORTH, giving feet at (10, 65, 8).
            BlockPos feet = origin.relative(direction, 2).above();
            if (isSafeTeleportSpot(level, feet)) {
                return Vec3.atBottomCenterOf(feet);
            }
        }
        // The fallback centres the player over the anchor block, 1.25 above its y, with no
        // collision check.
        return new Vec3(target.x() + 0.5, target.y() + 1.25, target.z() + 0.5);
    }

    private List<Direction> teleportDirections(int rotation) {
        // floorMod keeps negative rotations in 0..3, so -1 becomes 3, which is WEST. Candidates
        // are ordered facing, clockwise, counter-clockwise, opposite: rotation 1 yields EAST,
        // SOUTH, NORTH, WEST.
        Direction first = switch (Math.floorMod(rotation, 4)) {
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            default -> Direction.NORTH;
        };
        return List.of(first, first.getClockWise(), first.getCounterClockWise(), first.getOpposite());
    }

    private boolean isSafeTeleportSpot(ServerLevel level, BlockPos feet) {
        // Only the two blocks the player would occupy must have empty collision shapes; the block
        // under the feet is not examined.
        return level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty();
    }

    private ServerLevel level(MinecraftServer server, String dimensionId) {
        // Linear scan over all server levels comparing the full identifier string, such as
        // minecraft:the_nether; returns null when none matches.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().toString().equals(dimensionId)) {
                return level;
            }
        }
        return null;
    }

    public record TeleportResult(boolean teleported, String message) {
        public static TeleportResult teleported(WaypointRecord record) {
            return new TeleportResult(true, "Teleported to \"" + record.name() + "\" attuned anchor.");
        }

        public static TeleportResult failed(String message) {
            return new TeleportResult(false, message);
        }

        public void sendTo(ServerPlayer player) {
            // The teleported flag picks the colour: green for success and red for failure.
            player.sendSystemMessage(Component.literal(message)
                    .withStyle(teleported ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
    }
}
