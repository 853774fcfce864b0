/*
 * Builds the data the anchor waypoint menu shows, without drawing anything. listRowsFor turns a
 * flat list of visible anchors into rows: a local section first, then a global section, each led
 * by a header row only when it has anchors. IconCategory filters the MarkerIcon values into
 * pickable groups for the icon palette. The placement records pair an icon, color, category or
 * user name with screen coordinates so the screen can build buttons and draw at the same spots.
 */
package eu.rennerel.attunedanchors.client.screen;

import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers and nested types; the private constructor stops instances.
 */
final class AnchorWaypointMenuModel {
    private AnchorWaypointMenuModel() {
    }

    /**
     * Each stream filter keeps the input order, so anchors stay in the order given inside their
     * section. For example, entries [local A, global B, local C] become [Local header, A, C,
     * Global header, B].
     */
    static List<AnchorListRow> listRowsFor(List<VisibleAnchorsPayload.Entry> entries, int localHeaderColor, int globalHeaderColor) {
        ArrayList<AnchorListRow> rows = new ArrayList<>();
        addSection(rows, "Local Anchors", localHeaderColor, entries.stream().filter(entry -> !isGlobalAnchor(entry)).toList());
        addSection(rows, "Global Anchors", globalHeaderColor, entries.stream().filter(AnchorWaypointMenuModel::isGlobalAnchor).toList());
        return rows;
    }

    /**
     * An empty section adds nothing, not even its header, so a list with only global anchors
     * starts straight at the global header.
     */
    private static void addSection(List<AnchorListRow> rows, String title, int color, List<VisibleAnchorsPayload.Entry> entries) {
        if (entries.isEmpty()) {
            return;
        }
        rows.add(AnchorListRow.header(title, color));
        entries.forEach(entry -> rows.add(AnchorListRow.entry(entry)));
    }

    /**
     * Matches on the type text without regard to case, so any type containing "global" anywhere
     * counts; every other type, including an empty one, lands in the local section.
     */
    static boolean isGlobalAnchor(VisibleAnchorsPayload.Entry entry) {
        return entry.type().toLowerCase(Locale.ROOT).contains("global");
    }

    /**
     * The result keeps the declaration order of MarkerIcon.values(), and an icon may appear in
     * more than one category.
     */
    static List<MarkerIcon> iconsForCategory(IconCategory category) {
        return Arrays.stream(MarkerIcon.values()).filter(category::matches).toList();
    }

    /**
     * Categories overlap on purpose of their case lists (SNOWBALL is in both TRAVEL and COMBAT,
     * ANVIL in both UTILITY and TOOLS); ALL accepts every icon.
     */
    enum IconCategory {
        ALL("All") { boolean matches(MarkerIcon icon) { return true; } },
        UTILITY("Utility") { boolean matches(MarkerIcon icon) { return switch (icon) {
            case ANCHOR, LODESTONE, COMPASS, RECOVERY_COMPASS, MAP, BELL, TORCH, LANTERN, CHEST, REDSTONE, BOOK, CLOCK, BEACON,
                 ANVIL, FURNACE, CRAFTING_TABLE, HOPPER, BARREL, ENDER_CHEST, SHULKER_BOX, ENCHANTING_TABLE, BREWING_STAND,
                 SMITHING_TABLE, CARTOGRAPHY_TABLE, FLETCHING_TABLE, GRINDSTONE, STONECUTTER, OAK_SIGN, ITEM_FRAME, PAINTING,
                 LEAD, NAME_TAG, RED_BED, SPYGLASS -> true;
            default -> false;
        }; } },
        TRAVEL("Travel") { boolean matches(MarkerIcon icon) { return switch (icon) {
            case LODESTONE, COMPASS, RECOVERY_COMPASS, MAP, PEARL, EYE, RAIL, MINECART, OAK_BOAT,
                 WATER_BUCKET, LAVA_BUCKET, ELYTRA, FIREWORK_ROCKET, SNOWBALL -> true;
            default -> false;
        }; } },
        COMBAT("Combat") { boolean matches(MarkerIcon icon) { return switch (icon) {
            case SNOWBALL, SWORD, SHIELD, BLAZE, SKULL, HEART, TOTEM, TNT, BOW, CROSSBOW, ARROW, TRIDENT -> true;
            default -> false;
        }; } },
        TOOLS("Tools") { boolean matches(MarkerIcon icon) { return switch (icon) {
            case ANVIL, CRAFTING_TABLE, SMITHING_TABLE, CARTOGRAPHY_TABLE, FLETCHING_TABLE, GRINDSTONE,
                 STONECUTTER, SPYGLASS, PICKAXE, FISHING_ROD, SHEARS, FLINT_AND_STEEL -> true;
            default -> false;
        }; } },
        BLOCKS("Blocks") { boolean matches(MarkerIcon icon) { return switch (icon) {
            case BEACON, ENDER_CHEST, SHULKER_BOX, TNT, DIAMOND, EMERALD, AMETHYST, QUARTZ, NETHERITE,
                 IRON_INGOT, GOLD_INGOT, COPPER_INGOT, COAL, LAPIS, DRAGON_EGG, OBSIDIAN, CAMPFIRE, CAKE, COOKIE,
                 APPLE, CARROT, BREAD, HONEY_BOTTLE, MILK_BUCKET, POTION, EXPERIENCE_BOTTLE, STAR,
                 OAK_LOG, OAK_PLANKS, STONE, COBBLESTONE, DEEPSLATE, DIRT, GRASS_BLOCK, SAND, GLASS,
                 WHITE_WOOL, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, COPPER_BLOCK, REDSTONE_BLOCK,
                 GLOWSTONE, SEA_LANTERN, END_ROD -> true;
            default -> false;
        }; } },
        /**
         * Unlike the switch-based categories, these two match on the icon id suffix, so any icon
         * whose id ends that way joins without being listed here.
         */
        BANNERS("Banners") { boolean matches(MarkerIcon icon) { return icon.id().endsWith("_banner_pattern") || icon == MarkerIcon.FLAG; } },
        SPAWN_EGGS("Spawn Eggs") { boolean matches(MarkerIcon icon) { return icon.id().endsWith("_spawn_egg"); } };

        private final String label;

        IconCategory(String label) {
            this.label = label;
        }

        String label() {
            return label;
        }

        abstract boolean matches(MarkerIcon icon);
    }

    /**
     * One row of the anchor list: either a header (title plus color, no entry) or an anchor entry
     * (no title, color 0).
     */
    static final class AnchorListRow {
        @Nullable
        private final String header;
        private final int headerColor;
        @Nullable
        private final VisibleAnchorsPayload.Entry entry;

        private AnchorListRow(@Nullable String header, int headerColor, @Nullable VisibleAnchorsPayload.Entry entry) {
            this.header = header;
            this.headerColor = headerColor;
            this.entry = entry;
        }

        static AnchorListRow header(String header, int color) {
            return new AnchorListRow(header, color, null);
        }

        static AnchorListRow entry(VisibleAnchorsPayload.Entry entry) {
            return new AnchorListRow(null, 0, entry);
        }

        /**
         * Header-ness is decided by the missing entry, not by the title, which is why the entry
         * factory always passes an entry.
         */
        boolean isHeader() {
            return entry == null;
        }

        /**
         * Returns an empty string for entry rows so callers never see null.
         */
        String header() {
            return header == null ? "" : header;
        }

        int headerColor() {
            return headerColor;
        }

        /**
         * Callers must check isHeader first; asking a header row for its anchor fails here instead
         * of returning null.
         */
        VisibleAnchorsPayload.Entry entry() {
            if (entry == null) {
                throw new IllegalStateException("Header rows do not have anchors");
            }
            return entry;
        }
    }

    record IconPlacement(MarkerIcon icon, int x, int y) {
    }

    record ColorPlacement(MarkerColor color, int x, int y) {
    }

    record CategoryPlacement(IconCategory category, int x, int y, int width) {
    }

    record UserPlacement(String user, int x, int y, int width) {
    }
}
