/*
 * Unit-tests the name-tag scanner against a real anchor built at 0 64 0 and a record stored for
 * it. Each test fills barrel slots with tags, runs a scan, and reads the updated record back from
 * the store. It also checks the rule for which authorized players count as new.
 */
package eu.rennerel.attunedanchors.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.AuthorizedPlayer;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.model.WaypointRecord;
import eu.rennerel.attunedanchors.storage.AnchorStore;
import eu.rennerel.attunedanchors.world.AnchorBuilder;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnchorAccessScannerTest {
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    @TempDir
    Path worldDir;
    private MinecraftServer server;
    private ServerLevel level;
    private AnchorStore store;
    private AnchorAccessScanner scanner;
    private WaypointRecord record;

    /**
     * Runs before each test, so every test starts with a freshly built anchor, a new store and an
     * enabled, public record.
     */
    @BeforeEach
    void buildAnchor() {
        server = new MinecraftServer(worldDir);
        level = server.overworld();
        store = new AnchorStore();
        AnchorBuilder builder = new AnchorBuilder();
        scanner = new AnchorAccessScanner(store, builder);
        // The candle list comes from the real build, so the record matches the placed candles.
        List<eu.rennerel.attunedanchors.model.CandleRequirement> candles = builder.build(level, ORIGIN, AnchorType.LOCAL).candles();
        record = new WaypointRecord(UUID.randomUUID(), "Home", 1, AnchorType.LOCAL, "server", "minecraft:overworld", 0, 64, 0,
                Instant.now(), Instant.now(), true, false, AnchorStatus.ACTIVE, 256, 0, MarkerColor.GOLD, MarkerIcon.ANCHOR, candles, List.of(), 3);
        store.upsert(record);
    }

    /**
     * Writes a name tag into a slot of the barrel at offset x -1 z; a null name leaves the tag
     * unnamed.
     */
    private void tag(int x, int z, int slot, String name) {
        ItemStack stack = new ItemStack(Items.NAME_TAG);
        if (name != null) {
            stack.setCustomName(Component.literal(name));
        }
        ((Container) level.getBlockEntity(ORIGIN.offset(x, -1, z))).setItem(slot, stack);
    }

    /**
     * The scanner updates the store, so the result is read back by id rather than from the old
     * record.
     */
    private WaypointRecord scanned() {
        scanner.scan(server, level, record);
        return store.byId(record.id()).orElseThrow();
    }

    @Test
    void namedTagsAuthorizeNineNamesPerBarrel() {
        // Ten tags in one barrel, slots 0 to 9, but only nine per barrel count, so Player9 is
        // dropped.
        for (int slot = 0; slot < 10; slot++) {
            tag(-2, 0, slot, "Player" + slot);
        }
        tag(2, 0, 0, "Extra");
        tag(2, 0, 1, "player0");

        WaypointRecord scanned = scanned();
        assertTrue(scanned.enabled());
        List<String> names = scanned.authorizedPlayers().stream().map(AuthorizedPlayer::playerName).toList();
        // Player0 to Player8 plus Extra make 10; "player0" matches Player0 regardless of case and
        // adds nothing.
        assertEquals(10, names.size(), names.toString());
        assertFalse(names.contains("Player9"), names.toString());
        assertTrue(names.contains("Extra"), names.toString());
    }

    @Test
    void anUnnamedOrNameTagNamedTagMakesTheAnchorPublic() {
        tag(-2, 0, 0, "Bea");
        // A tag literally named "Name Tag" counts like an unnamed tag and makes the anchor public,
        // even with a named tag in another barrel.
        tag(2, 0, 0, "Name Tag");
        WaypointRecord scanned = scanned();
        assertTrue(scanned.enabled());
        assertTrue(scanned.authorizedPlayers().isEmpty());

        tag(2, 0, 0, null);
        assertTrue(scanned().authorizedPlayers().isEmpty());
        // Given lower-case "bea", this removes Bea's tag; with the public tag also cleared, no tag
        // is left.
        scanner.removeNameTags(level, record, "bea");
        ((Container) level.getBlockEntity(ORIGIN.offset(2, -1, 0))).setItem(0, ItemStack.EMPTY);
        // With no tag in any barrel the anchor is no longer enabled.
        assertFalse(scanned().enabled());
    }

    @Test
    void onlyPlayersNotAlreadyAuthorizedAreNew() {
        List<AuthorizedPlayer> current = List.of(new AuthorizedPlayer("Bea", Optional.empty(), Instant.now()));
        List<AuthorizedPlayer> scanned = List.of(
                new AuthorizedPlayer("bea", Optional.empty(), Instant.now()),
                new AuthorizedPlayer("Cid", Optional.empty(), Instant.now()));

        // "bea" matches the existing "Bea" regardless of case, so only Cid is new.
        assertEquals(List.of("Cid"), scanner.newlyAuthorizedPlayers(current, scanned).stream().map(AuthorizedPlayer::playerName).toList());
    }
}
