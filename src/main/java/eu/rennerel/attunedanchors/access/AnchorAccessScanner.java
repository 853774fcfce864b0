/*
 * Works out an anchor's access state from the name tags in its structure's required barrels and
 * saves it when it changes. scan first takes the stored copy of the record and stops early if any
 * chunk of the rotated structure is unloaded. It then reads the barrels and compares the result
 * with the stored state. If anything differs, it messages newly added online players, lights or
 * snuffs the candles through the builder, and upserts the new record. removeNameTags edits barrel
 * contents only; the stored record follows on the next scan.
 */
package eu.rennerel.attunedanchors.access;

import eu.rennerel.attunedanchors.model.AuthorizedPlayer;
import eu.rennerel.attunedanchors.model.WaypointRecord;
import eu.rennerel.attunedanchors.storage.AnchorStore;
import eu.rennerel.attunedanchors.structure.AnchorStructure;
import eu.rennerel.attunedanchors.structure.AnchorStructures;
import eu.rennerel.attunedanchors.structure.CellKind;
import eu.rennerel.attunedanchors.world.AnchorBuilder;
import eu.rennerel.attunedanchors.world.StructureWorldAdapter;
import eu.rennerel.attunedanchors.world.WorldPositions;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class AnchorAccessScanner {
	/**
	 * Caps how many named tags per barrel become players; blank or default-named tags do not count
	 * toward it. The loop also stops once the record-wide player limit is reached, so slots after
	 * either cap are not read at all.
	 */
	private static final int ACCESS_SLOTS_PER_BARREL = 9;
	private final AnchorStore store;
	private final AnchorBuilder builder;

	public AnchorAccessScanner(AnchorStore store, AnchorBuilder builder) {
		this.store = store;
		this.builder = builder;
	}

	/**
	 * Returns true only when a change was saved; an unloaded area or an unchanged result returns
	 * false without touching the store or the candles.
	 */
	public boolean scan(MinecraftServer server, ServerLevel level, WaypointRecord record) {
		// Compares against the stored copy instead of the caller's record, which may be stale.
		WaypointRecord current = recordForScan(record);
		if (!hasLoadedAccessArea(level, current)) {
			return false;
		}
		AccessScanResult result = scanBarrels(server, level, current);
		if (current.enabled() == result.enabled() && sameAccess(current.authorizedPlayers(), result.authorizedPlayers())) {
			return false;
		}
		// Runs against the pre-scan list, so only names that were not already authorized get the
		// message.
		notifyNewAuthorizedPlayers(server, current, result.authorizedPlayers());

		// Candles are lit exactly when at least one name tag was found.
		builder.setCandlesLit(level, current, result.enabled());
		store.upsert(store.withAccess(current, result.enabled(), result.authorizedPlayers()));
		return true;
	}

	/**
	 * Falls back to the given record when the store has no entry with its id.
	 */
	WaypointRecord recordForScan(WaypointRecord record) {
		return store.byId(record.id()).orElse(record);
	}

	private boolean hasLoadedAccessArea(ServerLevel level, WaypointRecord record) {
		AnchorStructure structure = AnchorStructures.forType(record.type()).rotateClockwise(record.rotation());
		return StructureWorldAdapter.hasChunksLoaded(level, new BlockPos(record.x(), record.y(), record.z()), StructureWorldAdapter.Bounds.of(structure));
	}

	private AccessScanResult scanBarrels(MinecraftServer server, ServerLevel level, WaypointRecord record) {
		ArrayList<AuthorizedPlayer> authorized = new ArrayList<>();
		boolean enablingTagFound = false;
		boolean publicTagFound = false;
		BlockPos origin = new BlockPos(record.x(), record.y(), record.z());
		for (var cell : AnchorStructures.forType(record.type()).rotateClockwise(record.rotation()).cells()) {
			if (cell.kind() != CellKind.REQUIRED_BARREL) {
				continue;
			}
			// Cells whose block entity is missing or is not a container are skipped, so a broken
			// barrel simply contributes no tags.
			if (!(level.getBlockEntity(WorldPositions.absolute(origin, cell.relativePos())) instanceof Container container)) {
				continue;
			}
			int acceptedInBarrel = 0;
			for (int slot = 0; slot < container.getContainerSize() && acceptedInBarrel < ACCESS_SLOTS_PER_BARREL && authorized.size() < WaypointRecord.MAX_AUTHORIZED_PLAYERS; slot++) {
				ItemStack stack = container.getItem(slot);
				if (!stack.is(Items.NAME_TAG)) {
					continue;
				}
				enablingTagFound = true;
				// An unnamed tag becomes an empty string, which counts as a public tag.
				String targetName = stack.getCustomName() == null ? "" : stack.getCustomName().getString().trim();
				if (isPublicAccessTag(targetName)) {
					publicTagFound = true;
					continue;
				}
				addAuthorizedPlayer(server, record, authorized, targetName);
				// Counts even when addAuthorizedPlayer skipped a duplicate; nine "Alex" tags in
				// one barrel yield one player and use up that barrel's quota.
				acceptedInBarrel++;
			}
		}
		// Any public tag opens the anchor to everyone, so the player list is dropped.
		return new AccessScanResult(enablingTagFound, publicTagFound ? List.of() : authorized);
	}

	/**
	 * Clears every name tag whose trimmed name matches playerName in any case, across all required
	 * barrels, and reports whether any was removed.
	 */
	public boolean removeNameTags(ServerLevel level, WaypointRecord record, String playerName) {
		boolean removed = false;
		BlockPos origin = new BlockPos(record.x(), record.y(), record.z());
		for (var cell : AnchorStructures.forType(record.type()).rotateClockwise(record.rotation()).cells()) {
			if (cell.kind() != CellKind.REQUIRED_BARREL) {
				continue;
			}
			if (!(level.getBlockEntity(WorldPositions.absolute(origin, cell.relativePos())) instanceof Container container)) {
				continue;
			}
			for (int slot = 0; slot < container.getContainerSize(); slot++) {
				ItemStack stack = container.getItem(slot);
				if (stack.is(Items.NAME_TAG)
					&& stack.getCustomName() != null
					&& stack.getCustomName().getString().trim().equalsIgnoreCase(playerName)) {
					container.setItem(slot, ItemStack.EMPTY);
					removed = true;
				}
			}
		}
		return removed;
	}

	/**
	 * Matches names case-insensitively. A stored entry keeps its spelling and addedAt time. The
	 * UUID comes from the online player when one is found, and otherwise from the stored entry.
	 */
	private void addAuthorizedPlayer(MinecraftServer server, WaypointRecord record, List<AuthorizedPlayer> authorized, String targetName) {
		if (hasAccess(authorized, targetName)) {
			return;
		}
		ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
		Optional<UUID> uuid = target == null ? Optional.empty() : Optional.of(target.getUUID());
		Optional<AuthorizedPlayer> existing = existingAccess(record.authorizedPlayers(), targetName);
		authorized.add(new AuthorizedPlayer(
			existing.map(AuthorizedPlayer::playerName).orElse(targetName),
			uuid.isPresent() ? uuid : existing.flatMap(AuthorizedPlayer::uuid),
			existing.map(AuthorizedPlayer::addedAt).orElseGet(Instant::now)
		));
	}

	private void notifyNewAuthorizedPlayers(MinecraftServer server, WaypointRecord current, List<AuthorizedPlayer> scanned) {
		for (AuthorizedPlayer player : newlyAuthorizedPlayers(current.authorizedPlayers(), scanned)) {
			ServerPlayer target = server.getPlayerList().getPlayerByName(player.playerName());
			if (target == null) {
				continue;
			}
			target.sendSystemMessage(Component.literal("You were successfully added to ").withStyle(ChatFormatting.GRAY)
				.append(Component.literal("\"" + current.name() + "\"").withStyle(ChatFormatting.AQUA))
				.append(Component.literal(" waypoint.").withStyle(ChatFormatting.GRAY)));
		}
	}

	/**
	 * Name matching ignores case, so a tag "alex" for a stored "Alex" is not treated as new.
	 */
	List<AuthorizedPlayer> newlyAuthorizedPlayers(List<AuthorizedPlayer> current, List<AuthorizedPlayer> scanned) {
		return scanned.stream()
			.filter(player -> existingAccess(current, player.playerName()).isEmpty())
			.toList();
	}

	private boolean isPublicAccessTag(String targetName) {
		// A tag renamed to "Name Tag" in any case is treated like an unnamed one.
		return targetName.isBlank() || targetName.equalsIgnoreCase("Name Tag");
	}

	private boolean hasAccess(List<AuthorizedPlayer> players, String targetName) {
		return players.stream().anyMatch(player -> player.playerName().equalsIgnoreCase(targetName));
	}

	private Optional<AuthorizedPlayer> existingAccess(List<AuthorizedPlayer> players, String targetName) {
		return players.stream().filter(player -> player.playerName().equalsIgnoreCase(targetName)).findFirst();
	}

	/**
	 * Ignores order, name case and addedAt. A stored "Alex" with no UUID versus a scanned "alex"
	 * with one counts as a change, so a UUID learned once the player is online gets saved.
	 */
	private boolean sameAccess(List<AuthorizedPlayer> current, List<AuthorizedPlayer> scanned) {
		if (current.size() != scanned.size()) {
			return false;
		}
		for (AuthorizedPlayer player : current) {
			Optional<AuthorizedPlayer> match = existingAccess(scanned, player.playerName());
			if (match.isEmpty() || !match.get().uuid().equals(player.uuid())) {
				return false;
			}
		}
		return true;
	}

	private record AccessScanResult(boolean enabled, List<AuthorizedPlayer> authorizedPlayers) {}
}
