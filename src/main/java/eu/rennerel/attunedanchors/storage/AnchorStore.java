/*
 * Keeps the anchor waypoint records in memory and stores them as one tab-separated line each in a
 * file under the world's data folder. load must run before save does anything, since load sets the
 * file path; a read failure clears that path so later saves cannot overwrite the unreadable file.
 * upsert and remove change the list, rebuild the id and dimension indexes from it and save at
 * once. The with-methods only build changed copies, which a caller then stores with upsert.
 */
package eu.rennerel.attunedanchors.storage;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.AuthorizedPlayer;
import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.model.WaypointRecord;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class AnchorStore {
	private static final String FILE_NAME = "attuned_anchors.tsv";
	/**
	 * Matches a backslash and the one character after it; DOTALL lets that character be a line
	 * break too.
	 */
	private static final Pattern ESCAPE = Pattern.compile("\\\\(.)", Pattern.DOTALL);

	/**
	 * Source of truth in file order; the two maps below are derived from it by rebuildIndexes and
	 * share its record objects.
	 */
	private final List<WaypointRecord> records = new ArrayList<>();
	private final Map<UUID, WaypointRecord> recordsById = new HashMap<>();
	private final Map<String, List<WaypointRecord>> recordsByDimension = new HashMap<>();
	/**
	 * Null until load runs, or after a read failure; either way save does nothing.
	 */
	private Path saveFile;

	public void load(MinecraftServer server) {
		saveFile = server.getWorldPath(LevelResource.DATA).resolve(FILE_NAME);
		records.clear();
		// Clears the indexes now so that, when the file is missing, byId and nearest find nothing
		// from a previous load.
		rebuildIndexes();

		if (!Files.exists(saveFile)) {
			return;
		}

		try {
			for (String line : Files.readAllLines(saveFile, StandardCharsets.UTF_8)) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				// A line that fails to parse is dropped without a log entry, and the next save
				// writes the file without it.
				parse(line).ifPresent(records::add);
			}
			rebuildIndexes();
		} catch (IOException exception) {
			AttunedAnchors.LOGGER.error("Could not read anchor records at {}; nothing is saved until a restart, so the file is kept.", saveFile, exception);
			saveFile = null;
		}
	}

	public void save() {
		if (saveFile == null) {
			return;
		}

		try {
			Files.createDirectories(saveFile.getParent());
			List<String> lines = new ArrayList<>();
			// The column order here mirrors format and the indices in parse; the leading # makes
			// load skip this line.
			lines.add("# id\tname\ttype\tworld\tdimension\tx\ty\tz\tcreated\tvalidated\tactive\tenabled\tstatus\tradius\trotation\tcandles\tplayers\tcolor\ticon\tfallback");
			for (WaypointRecord record : records) {
				lines.add(format(record));
			}
			Files.write(saveFile, lines, StandardCharsets.UTF_8);
		} catch (IOException exception) {
			AttunedAnchors.LOGGER.error("Could not save anchor records to {}", saveFile, exception);
		}
	}

	public List<WaypointRecord> all() {
		// Returns the live list, not a copy: edits made through it reach the indexes only at the
		// next rebuild and the file only at the next save.
		return records;
	}

	public Optional<WaypointRecord> nearest(String dimensionId, int x, int y, int z, int maxDistance) {
		// Squared distances avoid square roots, and the long cast keeps a maxDistance of 50,000
		// (2.5e9 squared) from overflowing int; only the requested dimension's index is searched.
		long maxDistanceSquared = (long) maxDistance * maxDistance;
		return recordsByDimension.getOrDefault(dimensionId, List.of()).stream()
				.filter(record -> distanceSquared(record, x, y, z) <= maxDistanceSquared)
				.min(Comparator.comparingLong(record -> distanceSquared(record, x, y, z)));
	}

	public void upsert(WaypointRecord record) {
		// Records match by dimension and block position, not by id, so a record at an occupied
		// spot replaces the old one even with a new id; the new record goes to the end of the
		// list.
		records.removeIf(existing -> existing.dimensionId().equals(record.dimensionId())
				&& existing.x() == record.x()
				&& existing.y() == record.y()
				&& existing.z() == record.z());
		records.add(record);
		rebuildIndexes();
		save();
	}

	public boolean remove(WaypointRecord record) {
		boolean removed = records.removeIf(existing -> existing.id().equals(record.id()));
		if (removed) {
			rebuildIndexes();
			save();
		}
		return removed;
	}

	public Optional<WaypointRecord> byId(UUID id) {
		return Optional.ofNullable(recordsById.get(id));
	}

	public int nextFallbackNumber(String dimensionId) {
		// Highest fallback number in the dimension plus one, so numbers 1 and 4 give 5 and an
		// empty dimension gives 1; gaps are not reused.
		return recordsByDimension.getOrDefault(dimensionId, List.of()).stream()
				.mapToInt(WaypointRecord::fallbackNameNumber)
				.max()
				.orElse(0) + 1;
	}

	/**
	 * Must run after every change to records, since byId, nearest and nextFallbackNumber read only
	 * these maps.
	 */
	private void rebuildIndexes() {
		recordsById.clear();
		recordsByDimension.clear();
		for (WaypointRecord record : records) {
			recordsById.put(record.id(), record);
			recordsByDimension.computeIfAbsent(record.dimensionId(), ignored -> new ArrayList<>()).add(record);
		}
	}

	/**
	 * Copies the record with the new active flag and status and with lastValidatedAt set to now;
	 * the store itself is unchanged until the copy is upserted.
	 */
	public WaypointRecord withValidation(WaypointRecord record, boolean active, AnchorStatus status, Instant now) {
		return new WaypointRecord(
				record.id(), record.name(), record.fallbackNameNumber(), record.type(), record.worldId(), record.dimensionId(),
				record.x(), record.y(), record.z(), record.createdAt(), now, active, record.enabled(), status,
				record.radius(), record.rotation(), record.markerColor(), record.markerIcon(),
				record.candleRequirements(), record.authorizedPlayers(), record.dataVersion()
		);
	}

	public WaypointRecord withMarkerSettings(WaypointRecord record, String name, MarkerColor color, MarkerIcon icon) {
		return new WaypointRecord(
				record.id(), name, record.fallbackNameNumber(), record.type(), record.worldId(), record.dimensionId(),
				record.x(), record.y(), record.z(), record.createdAt(), record.lastValidatedAt(), record.active(),
				record.enabled(), record.status(),
				record.radius(), record.rotation(), color, icon, record.candleRequirements(), record.authorizedPlayers(),
				record.dataVersion()
		);
	}

	/**
	 * Besides enabled and the player list, sets the data version to 3, the same version parse
	 * gives lines that have the enabled column.
	 */
	public WaypointRecord withAccess(WaypointRecord record, boolean enabled, List<AuthorizedPlayer> authorizedPlayers) {
		return new WaypointRecord(
				record.id(), record.name(), record.fallbackNameNumber(), record.type(), record.worldId(), record.dimensionId(),
				record.x(), record.y(), record.z(), record.createdAt(), record.lastValidatedAt(), record.active(),
				enabled, record.status(), record.radius(), record.rotation(), record.markerColor(), record.markerIcon(),
				record.candleRequirements(), authorizedPlayers, 3
		);
	}

	private long distanceSquared(WaypointRecord record, int x, int y, int z) {
		// Widening before subtracting keeps a difference like 30,000,000 - (-30,000,000) and its
		// square, 3.6e15, from overflowing int.
		long dx = (long) record.x() - x;
		long dy = (long) record.y() - y;
		long dz = (long) record.z() - z;
		return dx * dx + dy * dy + dz * dz;
	}

	private String format(WaypointRecord record) {
		// Writes 20 columns in header order with the fallback number last; the name, world and
		// dimension are escaped so they hold no tabs or line breaks.
		return String.join("\t",
				record.id().toString(),
				escape(record.name()),
				record.type().name(),
				escape(record.worldId()),
				escape(record.dimensionId()),
				Integer.toString(record.x()),
				Integer.toString(record.y()),
				Integer.toString(record.z()),
				record.createdAt().toString(),
				record.lastValidatedAt().toString(),
				Boolean.toString(record.active()),
				Boolean.toString(record.enabled()),
				record.status().name(),
				Integer.toString(record.radius()),
				Integer.toString(record.rotation()),
				formatCandles(record.candleRequirements()),
				formatPlayers(record.authorizedPlayers()),
				record.markerColor().id(),
				record.markerIcon().id(),
				Integer.toString(record.fallbackNameNumber())
		);
	}

	private Optional<WaypointRecord> parse(String line) {
		// The -1 limit keeps trailing empty columns, such as an empty player list, so the column
		// count stays right.
		String[] parts = line.split("\t", -1);
		if (parts.length < 16) {
			return Optional.empty();
		}

		try {
			// Older lines lack the enabled column, so every later column sits one index earlier.
			boolean hasEnabledField = parts.length > 18;
			int statusIndex = hasEnabledField ? 12 : 11;
			int radiusIndex = hasEnabledField ? 13 : 12;
			int rotationIndex = hasEnabledField ? 14 : 13;
			int candlesIndex = hasEnabledField ? 15 : 14;
			int playersIndex = hasEnabledField ? 16 : 15;
			int colorIndex = hasEnabledField ? 17 : 16;
			int iconIndex = hasEnabledField ? 18 : 17;

			// Without column 19 the fallback number comes from the name, enabled defaults to true
			// without its column, and the data version is 3 with enabled, else 2 with 18 columns,
			// else 1.
			return Optional.of(new WaypointRecord(
					UUID.fromString(parts[0]),
					unescape(parts[1]),
					parts.length > 19 ? Integer.parseInt(parts[19]) : fallbackFromName(parts[1]),
					AnchorType.valueOf(parts[2]),
					unescape(parts[3]),
					unescape(parts[4]),
					Integer.parseInt(parts[5]),
					Integer.parseInt(parts[6]),
					Integer.parseInt(parts[7]),
					Instant.parse(parts[8]),
					Instant.parse(parts[9]),
					Boolean.parseBoolean(parts[10]),
					hasEnabledField ? Boolean.parseBoolean(parts[11]) : true,
					AnchorStatus.valueOf(parts[statusIndex]),
					Integer.parseInt(parts[radiusIndex]),
					Integer.parseInt(parts[rotationIndex]),
					parts.length > colorIndex ? MarkerColor.byId(parts[colorIndex]) : MarkerColor.GOLD,
					parts.length > iconIndex ? MarkerIcon.byId(parts[iconIndex]) : MarkerIcon.ANCHOR,
					parseCandles(parts[candlesIndex]),
					parsePlayers(parts[playersIndex]),
					hasEnabledField ? 3 : (parts.length > 17 ? 2 : 1)
			));
		} catch (RuntimeException ignored) {
			// A bad UUID, enum name, number or timestamp anywhere, including inside the candle or
			// player lists, drops the whole line.
			return Optional.empty();
		}
	}

	private int fallbackFromName(String escapedName) {
		// Recovers the number from a name like "Waypoint 12", giving 12; any other name, or a
		// suffix that is not a number, gives 0.
		String name = unescape(escapedName);
		if (name.startsWith("Waypoint ")) {
			try {
				return Integer.parseInt(name.substring("Waypoint ".length()));
			} catch (NumberFormatException ignored) {
				return 0;
			}
		}

		return 0;
	}

	private String formatCandles(List<CandleRequirement> candles) {
		List<String> parts = new ArrayList<>();
		for (CandleRequirement candle : candles) {
			RelativePos pos = candle.relativePos();
			// Each candle becomes x,y,z,blockId,minCount,lit, and entries are joined by
			// semicolons; the block id is written as-is.
			parts.add(pos.x() + "," + pos.y() + "," + pos.z() + "," + candle.blockId() + "," + candle.minCount() + "," + candle.mustBeLit());
		}
		return String.join(";", parts);
	}

	private List<CandleRequirement> parseCandles(String text) {
		List<CandleRequirement> candles = new ArrayList<>();
		if (text.isBlank()) {
			return candles;
		}
		for (String entry : text.split(";")) {
			// The limit of 6 keeps any extra commas in the last field; entries with fewer fields
			// are skipped, while a bad number throws and drops the whole line.
			String[] parts = entry.split(",", 6);
			if (parts.length != 6) {
				continue;
			}
			candles.add(new CandleRequirement(
					new RelativePos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])),
					parts[3],
					Integer.parseInt(parts[4]),
					Boolean.parseBoolean(parts[5])
			));
		}
		return candles;
	}

	private String formatPlayers(List<AuthorizedPlayer> players) {
		List<String> parts = new ArrayList<>();
		for (AuthorizedPlayer player : players) {
			// Escaping turns commas and semicolons in the name into \c and \s, so only the
			// separators split the list; a missing UUID leaves the second field empty.
			parts.add(escape(player.playerName()) + "," + player.uuid().map(UUID::toString).orElse(""));
		}
		return String.join(";", parts);
	}

	private List<AuthorizedPlayer> parsePlayers(String text) {
		List<AuthorizedPlayer> players = new ArrayList<>();
		if (text.isBlank()) {
			return players;
		}
		for (String entry : text.split(";")) {
			String[] parts = entry.split(",", 2);
			if (parts.length < 1) {
				continue;
			}
			Optional<UUID> uuid = parts.length == 2 && !parts[1].isBlank()
					? Optional.of(UUID.fromString(parts[1]))
					: Optional.empty();
			// The file keeps no value for the third field, so it is set to the time of loading.
			players.add(new AuthorizedPlayer(unescape(parts[0]), uuid, Instant.now()));
		}
		return players;
	}

	private String escape(String text) {
		// Backslashes must be doubled first, or those added by the later replacements would be
		// doubled too; for example a;b becomes a\sb.
		return text
				.replace("\\", "\\\\")
				.replace("\t", "\\t")
				.replace("\n", "\\n")
				.replace(";", "\\s")
				.replace(",", "\\c");
	}

	// One pass, so an escaped backslash followed by s, c, n or t stays a backslash.
	private String unescape(String text) {
		// quoteReplacement stops a backslash or dollar sign in the result from being read as group
		// syntax; any other escaped character, such as \\, yields that character.
		return ESCAPE.matcher(text).replaceAll(match -> Matcher.quoteReplacement(switch (match.group(1)) {
			case "c" -> ",";
			case "s" -> ";";
			case "n" -> "\n";
			case "t" -> "\t";
			default -> match.group(1);
		}));
	}
}
