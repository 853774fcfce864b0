/*
 * Round-trips a WaypointRecord through AnchorStore's records file, and reads a hand-written older
 * line that has one column fewer. The first method fills every field with awkward values: a tab,
 * comma, semicolon and backslash in the name, negative coordinates, an instant with milliseconds,
 * and player names containing comma and semicolon. It then loads a fresh store from the same world
 * directory and compares the result. The time a player was added is set to one fixed value on both
 * sides first, because that time is not saved.
 */
package eu.rennerel.attunedanchors.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.AuthorizedPlayer;
import eu.rennerel.attunedanchors.model.CandleRequirement;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.model.WaypointRecord;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnchorStoreTest {
    @TempDir
    Path worldDir;

    @Test
    void everyColumnSurvivesSaveAndLoad() {
        // The store's file lives under this directory as data/attuned_anchors.tsv, as the second
        // method shows.
        MinecraftServer server = new MinecraftServer(worldDir);
        AnchorStore store = new AnchorStore();
        store.load(server);
        UUID bea = UUID.randomUUID();
        // The number 7 given here is what makes the next fallback number 8 after the reload.
        WaypointRecord record = new WaypointRecord(UUID.randomUUID(), "Tab\tcomma,semi;back\\slash", 7, AnchorType.GLOBAL, "server",
                "minecraft:overworld", -12, 70, 300, Instant.parse("2026-01-02T03:04:05.123Z"), Instant.parse("2026-02-03T04:05:06Z"),
                false, true, AnchorStatus.INACTIVE_CANDLE_TOO_FEW, -1, 3, MarkerColor.CYAN, MarkerIcon.SKULL_BANNER_PATTERN,
                List.of(new CandleRequirement(new RelativePos(-2, 0, 2), "minecraft:black_candle", 3, false)),
                List.of(new AuthorizedPlayer("Bea,the;first", Optional.of(bea), Instant.now()), new AuthorizedPlayer("Cid", Optional.empty(), Instant.now())),
                3);
        // A fresh store finds the record below without any explicit save, so upsert writes to the
        // file itself.
        store.upsert(record);

        AnchorStore reloaded = new AnchorStore();
        reloaded.load(server);
        WaypointRecord loaded = reloaded.byId(record.id()).orElseThrow();

        assertEquals(withoutAddedAt(record), withoutAddedAt(loaded));
        // Fallback numbers are counted per dimension: the stored 7 in the overworld makes the next
        // one 8.
        assertEquals(8, reloaded.nextFallbackNumber("minecraft:overworld"));
    }

    // When a player was added is not stored: it is the load time.
    private static WaypointRecord withoutAddedAt(WaypointRecord record) {
        // Keeps the record's enabled flag and replaces every added-at with Instant.EPOCH, so two
        // records compare equal once their other fields match.
        return new AnchorStore().withAccess(record, record.enabled(), record.authorizedPlayers().stream()
                .map(player -> new AuthorizedPlayer(player.playerName(), player.uuid(), Instant.EPOCH)).toList());
    }

    @Test
    void olderLineWithoutEnabledColumnLoadsAsEnabled() throws Exception {
        Path file = worldDir.resolve("data/attuned_anchors.tsv");
        Files.createDirectories(file.getParent());
        UUID id = UUID.randomUUID();
        // Eighteen tab-separated columns, without the enabled column; the candle cell holds
        // offset, block, count and flag, and the player cell Bea, has an empty part after its
        // comma.
        Files.writeString(file, String.join("\t", id.toString(), "Waypoint 4", "LOCAL", "server", "minecraft:overworld", "1", "64", "2",
                "2025-05-01T00:00:00Z", "2025-05-01T00:00:00Z", "true", "INACTIVE_WRONG_BLOCK", "256", "0",
                "-2,0,-2,minecraft:candle,2,false", "Bea,", "red", "star") + "\n");
        AnchorStore store = new AnchorStore();
        store.load(new MinecraftServer(worldDir));

        WaypointRecord loaded = store.byId(id).orElseThrow();
        // A line without the column loads as enabled.
        assertTrue(loaded.enabled());
        assertEquals(AnchorStatus.INACTIVE_WRONG_BLOCK, loaded.status());
        assertEquals(256, loaded.radius());
        assertEquals(MarkerColor.RED, loaded.markerColor());
        assertEquals(MarkerIcon.STAR, loaded.markerIcon());
        // The line has no fallback-number column, so 4 matches the number in the name Waypoint 4.
        assertEquals(4, loaded.fallbackNameNumber());
        // The empty part after the comma in Bea, leaves the name as plain Bea.
        assertEquals("Bea", loaded.authorizedPlayers().getFirst().playerName());
        assertEquals(2, loaded.candleRequirements().getFirst().minCount());
    }
}
