/*
 * Turns a player's item frame into an activated waypoint anchor, one tick after the request. queue
 * records a request keyed by the frame's UUID, and processPending, called with the current tick,
 * drains the due requests, looks up their level and player again and sends each the result of
 * tryActivateNear. tryActivateNear maps the frame's item to an anchor type and derives candidate
 * origins from every rotation's frame slots. For each origin it checks the frame set, then the
 * core block, then full validation, and the first valid origin goes to activate, which writes a
 * store record, scans access and syncs. The pending list is an unsynchronized ArrayList shared by
 * queue and processPending.
 */
package eu.rennerel.attunedanchors.activation;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.access.AnchorAccessScanner;
import eu.rennerel.attunedanchors.debug.AnchorDebugHighlighter;
import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.model.WaypointRecord;
import eu.rennerel.attunedanchors.storage.AnchorStore;
import eu.rennerel.attunedanchors.structure.AnchorStructure;
import eu.rennerel.attunedanchors.structure.AnchorStructures;
import eu.rennerel.attunedanchors.structure.CellKind;
import eu.rennerel.attunedanchors.validation.ActivationPrecheck;
import eu.rennerel.attunedanchors.validation.StructureValidator;
import eu.rennerel.attunedanchors.validation.ValidationResult;
import eu.rennerel.attunedanchors.world.AnchorBuilder;
import eu.rennerel.attunedanchors.world.StructureWorldAdapter;
import eu.rennerel.attunedanchors.world.WorldPositions;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.block.state.BlockState;

public final class AnchorActivationService {
    private final AnchorStore store;
    private final AnchorBuilder builder;
    private final StructureValidator validator;
    private final AnchorAccessScanner accessScanner;
    private final AnchorDebugHighlighter debugHighlighter;
    private final Consumer<MinecraftServer> syncAll;
    /**
     * Entries stay here until processPending sees a tick at or past their executeAtTick. queue
     * keeps at most one entry per frame UUID.
     */
    private final List<PendingActivation> pendingActivations = new ArrayList<>();

    public AnchorActivationService(
            AnchorStore store,
            AnchorBuilder builder,
            StructureValidator validator,
            AnchorAccessScanner accessScanner,
            AnchorDebugHighlighter debugHighlighter,
            Consumer<MinecraftServer> syncAll
    ) {
        this.store = store;
        this.builder = builder;
        this.validator = validator;
        this.accessScanner = accessScanner;
        this.debugHighlighter = debugHighlighter;
        this.syncAll = syncAll;
    }

    /**
     * Repeated requests for a frame that is already pending are ignored. For example, a request
     * queued at tick 100 is due when processPending is called with 101 or later.
     */
    public void queue(ServerLevel level, ServerPlayer player, ItemFrame frame, int currentTick) {
        boolean alreadyQueued = pendingActivations.stream()
                .anyMatch(pending -> pending.frame().getUUID().equals(frame.getUUID()));
        if (alreadyQueued) {
            return;
        }
        // Activation runs on the next tick
        pendingActivations.add(new PendingActivation(dimensionId(level), player.getUUID(), frame, currentTick + 1));
    }

    public void processPending(MinecraftServer server, int currentTick) {
        // Due entries are collected into a separate list before any are removed, so the shared
        // list is never changed while it is being streamed.
        List<PendingActivation> ready = pendingActivations.stream()
                .filter(pending -> currentTick >= pending.executeAtTick())
                .toList();
        // Entries are removed before they run, so each runs at most once. One whose level, player
        // or frame has gone is dropped, not retried.
        pendingActivations.removeAll(ready);

        for (PendingActivation pending : ready) {
            ServerLevel level = level(server, pending.dimensionId());
            ServerPlayer player = server.getPlayerList().getPlayer(pending.playerId());
            if (level == null || player == null || pending.frame().isRemoved()) {
                continue;
            }
            tryActivateNear(level, pending.frame(), currentTick).sendTo(player);
        }
    }

    /**
     * Every failure comes back as a message instead of an exception. Yellow messages mean the
     * frames or the core are still missing, and red ones report a validation failure, with a debug
     * highlight when the position is known.
     */
    public ActivationResult tryActivateNear(ServerLevel level, ItemFrame frame, int currentTick) {
        Optional<AnchorType> requestedType = activationType(frame);
        if (requestedType.isEmpty()) {
            return ActivationResult.failed("Anchor activation failed: item frame item is not configured for an anchor type.");
        }

        // These track the single failure to report, together with the origin it was found at. The
        // failing position is relative to that origin.
        ValidationResult reportedFailure = null;
        BlockPos reportedFailureOrigin = null;
        Set<BlockPos> origins = activationOrigins(frame, requestedType.get());
        AnchorStructure requestedStructure = AnchorStructures.forType(requestedType.get());
        boolean foundCompleteFrameSet = false;
        boolean foundCoreBlock = false;

        // Origins are tried in the set's insertion order, so the first valid origin in that order
        // is the one activated.
        for (BlockPos origin : origins) {
            // Cheap checks come first: origins without all configured frames or without the core
            // block never reach the full validator.
            if (!hasCompleteFrameSet(level, origin, requestedStructure)) {
                continue;
            }
            foundCompleteFrameSet = true;
            if (!hasCoreBlock(level, origin, requestedStructure)) {
                continue;
            }
            foundCoreBlock = true;
            ValidationResult result = validator.validateType(
                    requestedType.get(),
                    StructureWorldAdapter.snapshotForType(level, origin, requestedStructure, List.of())
            );
            // Prefer reporting a failure that points at a concrete position
            if (reportedFailure == null || (reportedFailure.failedPos().isEmpty() && result.failedPos().isPresent())) {
                reportedFailure = result;
                reportedFailureOrigin = origin;
            }
            // Validity alone is not enough; activate needs the matched structure, so a valid
            // result without one keeps the search going.
            if (result.valid() && result.matchedStructure().isPresent()) {
                return activate(level, origin, result);
            }
        }

        // Reaching here means no origin validated. The reason is picked from how far the best
        // origin got: no full frame set, then no core block, then the stored validation failure.
        if (!foundCompleteFrameSet) {
            return ActivationResult.failed(Component.literal("Anchor activation waiting: place all 4 configured item frames first.")
                    .withStyle(ChatFormatting.YELLOW));
        }
        if (!foundCoreBlock) {
            return ActivationResult.failed(Component.literal("Anchor activation waiting: the required core block is missing.")
                    .withStyle(ChatFormatting.YELLOW));
        }
        if (reportedFailure == null) {
            reportedFailure = ValidationResult.invalid(AnchorStatus.INACTIVE_MISSING_BLOCK, "no matching anchor near item frame");
            reportedFailureOrigin = frame.getPos();
        }
        // The highlight is only added when the failure names a relative position. It is anchored
        // at the origin that produced that failure.
        if (reportedFailure.failedPos().isPresent()) {
            debugHighlighter.add(level, reportedFailureOrigin, reportedFailure.failedPos().get(), currentTick);
        }
        return ActivationResult.failed(failureMessage(level, reportedFailure, reportedFailureOrigin, origins.size()));
    }

    private ActivationResult activate(ServerLevel level, BlockPos origin, ValidationResult result) {
        AnchorStructure structure = result.matchedStructure().get();
        // Looks up the nearest stored record in this dimension at the origin's coordinates, with 0
        // as the last argument. An active record blocks activation; an inactive one is replaced
        // below.
        Optional<WaypointRecord> existing = store.nearest(dimensionId(level), origin.getX(), origin.getY(), origin.getZ(), 0);
        if (existing.isPresent() && existing.get().active()) {
            return ActivationResult.failed("Anchor is already activated.");
        }

        // Candles already present must match the structure's REQUIRED_CANDLE count exactly. For
        // example, 3 found where 4 are required fails, while none found makes the builder try to
        // place them all.
        int requiredCandles = requiredCandleCount(structure);
        List<CandleRequirement> candles = StructureWorldAdapter.candleRequirements(level, origin, structure);
        if (candles.isEmpty()) {
            if (!builder.canSpawnCandles(level, origin, structure)) {
                return ActivationResult.failed("Anchor found, but one or more candle positions are blocked.");
            }
            candles = builder.spawnCandles(level, origin, structure);
        } else if (candles.size() != requiredCandles) {
            return ActivationResult.failed("Anchor found, but one or more candle positions are incomplete or blocked.");
        }
        // The old record is removed only after the candle checks pass, so a failed activation
        // leaves it in the store.
        existing.ifPresent(store::remove);

        String dimensionId = dimensionId(level);
        // The fallback number also builds the default name; for example, 7 gives "Waypoint 7".
        int fallback = store.nextFallbackNumber(dimensionId);
        WaypointRecord record = createRecord(
                structure.type(),
                origin,
                dimensionId,
                fallback,
                "Waypoint " + fallback,
                result.rotation(),
                MarkerColor.GOLD,
                MarkerIcon.ANCHOR,
                candles
        );
        // Storing happens first; the candles are then set unlit, access is scanned for the stored
        // record and syncAll runs last.
        store.upsert(record);
        builder.setCandlesLit(level, record, false);
        accessScanner.scan(level.getServer(), level, record);
        syncAll.accept(level.getServer());
        return ActivationResult.activated(record.name());
    }

    private boolean hasCompleteFrameSet(ServerLevel level, BlockPos origin, AnchorStructure structure) {
        // Gathers the item frames within the structure's bounds around the origin.
        // ActivationPrecheck then decides whether they form the full configured set.
        return ActivationPrecheck.hasCompleteFrameSet(
                structure,
                StructureWorldAdapter.frames(level, origin, StructureWorldAdapter.Bounds.of(structure))
        );
    }

    private int requiredCandleCount(AnchorStructure structure) {
        // Counts cells of kind REQUIRED_CANDLE.
        return (int) structure.cells().stream()
                .filter(cell -> cell.kind() == CellKind.REQUIRED_CANDLE)
                .count();
    }

    private boolean hasCoreBlock(ServerLevel level, BlockPos origin, AnchorStructure structure) {
        // The core is the cell at relative (0, 0, 0), matched against the registry id of the block
        // at the origin as a string. A structure with no such cell always yields false.
        return structure.cells().stream()
                .filter(cell -> cell.relativePos().x() == 0
                        && cell.relativePos().y() == 0
                        && cell.relativePos().z() == 0)
                .findFirst()
                .map(cell -> cell.blockId().equals(BuiltInRegistries.BLOCK.getKey(level.getBlockState(origin).getBlock()).toString()))
                .orElse(false);
    }

    private Optional<AnchorType> activationType(ItemFrame frame) {
        // An empty frame is treated as "minecraft:air", so it matches only a type whose frame item
        // id is that string. The first type in enum order whose id matches wins.
        String itemId = frame.getItem().isEmpty() ? "minecraft:air" : BuiltInRegistries.ITEM.getKey(frame.getItem().getItem()).toString();
        for (AnchorType type : AnchorType.values()) {
            if (AnchorStructures.forType(type).itemFrameItemId().equals(itemId)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }

    private Component failureMessage(
            ServerLevel level,
            ValidationResult failure,
            BlockPos origin,
            int originsTried
    ) {
        // With a failing position, the message adds the relative offset, the world position, the
        // origin, how many origins were tried and the block actually there. For example, origin 10
        // 64 -5 with offset (1, 0, 2) reports world 11 64 -3.
        return failure.failedPos()
                .map(relativePos -> {
                    BlockPos absolute = origin.offset(relativePos.x(), relativePos.y(), relativePos.z());
                    return Component.literal("Anchor activation failed: ")
                            .withStyle(ChatFormatting.RED)
                            .append(Component.literal(failure.message()).withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal("\nrelative: ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(relativePos.toString()).withStyle(ChatFormatting.LIGHT_PURPLE))
                            .append(Component.literal("  world: ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(formatPos(absolute)).withStyle(ChatFormatting.AQUA))
                            .append(Component.literal("  origin: ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(formatPos(origin)).withStyle(ChatFormatting.DARK_AQUA))
                            .append(Component.literal("  tried: ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(Integer.toString(originsTried)).withStyle(ChatFormatting.WHITE))
                            .append(Component.literal("\nactual block: ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(describeBlockState(level, absolute)).withStyle(ChatFormatting.GOLD));
                })
                .orElse(Component.literal("Anchor activation failed: ")
                        .withStyle(ChatFormatting.RED)
                        .append(Component.literal(failure.message()).withStyle(ChatFormatting.YELLOW)));
    }

    private String describeBlockState(ServerLevel level, BlockPos pos) {
        // Shows the registry id followed by the state's own string, so block properties appear in
        // chat.
        BlockState state = level.getBlockState(pos);
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        return blockId + " " + state;
    }

    private String formatPos(BlockPos pos) {
        // Space-separated coordinates for chat output.
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    // Every rotation's frame slot facing the same way as this frame yields candidate origins
    private Set<BlockPos> activationOrigins(ItemFrame frame, AnchorType type) {
        // LinkedHashSet drops duplicate origins from overlapping slots and rotations while keeping
        // the order in which they were found.
        LinkedHashSet<BlockPos> origins = new LinkedHashSet<>();
        AnchorStructure structure = AnchorStructures.forType(type);

        // Rotations 0 to 3 are quarter turns clockwise. A slot counts only if its outward
        // direction matches the way the frame faces.
        for (int rotation = 0; rotation < 4; rotation++) {
            AnchorStructure rotated = structure.rotateClockwise(rotation);
            for (RelativePos framePos : rotated.itemFramePositions()) {
                if (frame.getDirection() == WorldPositions.outwardFromCenter(framePos)) {
                    // The frame's block position and its getPos position are both used, since they
                    // may fall in different blocks. Each gives three candidates, and duplicates
                    // collapse in the set.
                    addOriginCandidates(origins, originFromFrame(frame.blockPosition(), framePos));
                    addOriginCandidates(origins, originFromFrame(frame.getPos(), framePos));
                }
            }
        }
        return origins;
    }

    private void addOriginCandidates(Set<BlockPos> origins, BlockPos origin) {
        // The origin and the blocks directly above and below it are all candidates, so a one-block
        // vertical offset between frame and structure is tolerated.
        origins.add(origin);
        origins.add(origin.below());
        origins.add(origin.above());
    }

    private BlockPos originFromFrame(BlockPos framePos, RelativePos relativeFramePos) {
        // The origin is the frame position minus the slot's offset. For example, a frame at (5,
        // 70, 8) in slot (2, 1, 0) gives (3, 69, 8).
        return framePos.offset(-relativeFramePos.x(), -relativeFramePos.y(), -relativeFramePos.z());
    }

    private WaypointRecord createRecord(
            AnchorType type,
            BlockPos origin,
            String dimensionId,
            int fallback,
            String name,
            int rotation,
            MarkerColor color,
            MarkerIcon icon,
            List<CandleRequirement> candles
    ) {
        // The same instant is used for both timestamps. The owner is "server", the status is
        // ACTIVE and the radius comes from the config. The candles are stored as an unmodifiable
        // copy.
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
                true,
                AnchorStatus.ACTIVE,
                AttunedAnchors.CONFIG.localRadius(),
                rotation,
                color,
                icon,
                List.copyOf(candles),
                List.of(),
                3
        );
    }

    private String dimensionId(ServerLevel level) {
        // This dimension key string identifies the level in the store and in pending requests.
        return level.dimension().identifier().toString();
    }

    private ServerLevel level(MinecraftServer server, String dimensionId) {
        // A linear search over all levels. It returns null when no level has this id, and
        // processPending then skips the request.
        for (ServerLevel level : server.getAllLevels()) {
            if (dimensionId(level).equals(dimensionId)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Holds the dimension id and player UUID rather than live objects, so both are looked up again
     * when the request runs; the frame itself is held directly.
     */
    private record PendingActivation(String dimensionId, UUID playerId, ItemFrame frame, int executeAtTick) {
    }

    /**
     * Pairs the outcome with the chat message that is sent to the player.
     */
    public record ActivationResult(boolean activated, Component message) {
        public static ActivationResult activated(String name) {
            return new ActivationResult(true, Component.literal("Activated \"" + name + "\" attuned anchor.")
                    .withStyle(ChatFormatting.GREEN));
        }

        public static ActivationResult failed(String message) {
            // Plain-text failures are shown in red. The Component overload lets callers pick
            // another style, such as yellow for waiting states.
            return failed(Component.literal(message).withStyle(ChatFormatting.RED));
        }

        public static ActivationResult failed(Component message) {
            return new ActivationResult(false, message);
        }

        public void sendTo(ServerPlayer player) {
            player.sendSystemMessage(message);
        }
    }
}
