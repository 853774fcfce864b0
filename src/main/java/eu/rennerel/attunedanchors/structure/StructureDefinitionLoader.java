/*
 * Turns a JSON config that describes the local and global anchor structures into validated
 * AnchorStructure maps. loadOrDefaults resolves structures.json under the Fabric config directory.
 * If the file is absent, it writes a pretty-printed copy of the built-in layout first, then reads
 * the file back through Gson into the private mirror classes at the end and hands them to parse.
 * parse and parseStructure validate each definition and flatten its layers of character rows into
 * StructureCell lists centred on the origin; any exception along the way is logged and replaced by
 * AnchorStructures.builtIn(). defaultStructures runs the same parse over the in-memory default
 * without touching disk.
 */
package eu.rennerel.attunedanchors.structure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.RelativePos;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

final class StructureDefinitionLoader {
    /**
     * Pretty printing makes the written default file indented and multi-line; the same instance
     * also reads the file back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private StructureDefinitionLoader() {
    }

    /**
     * Parent directories are created and the default is written before the read, so a first run
     * reads back exactly what it just wrote. The catch takes every Exception, including validation
     * errors, Gson parse errors and IO failures, so a broken file only logs a warning and falls
     * back to AnchorStructures.builtIn(); the file on disk is left as it is.
     */
    static Map<AnchorType, AnchorStructure> loadOrDefaults() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("attunedanchors").resolve("structures.json");
        try {
            Files.createDirectories(path.getParent());
            // An existing file, even an invalid one, is never overwritten; the default is written
            // only when no file exists.
            if (Files.notExists(path)) {
                writeDefault(path);
            }
            try (Reader reader = Files.newBufferedReader(path)) {
                return parse(GSON.fromJson(reader, StructureFile.class));
            }
        } catch (Exception exception) {
            AttunedAnchors.LOGGER.warn("Could not load anchor structure config at {}; using built-in defaults.", path, exception);
            return AnchorStructures.builtIn();
        }
    }

    /**
     * Gives the same validation as a loaded file but reads nothing from disk.
     */
    static Map<AnchorType, AnchorStructure> defaultStructures() {
        return parse(defaultFile());
    }

    private static void writeDefault(Path path) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(defaultFile(), writer);
        }
    }

    /**
     * Both sections are mandatory. A file that Gson reads as null, such as one with no content, or
     * one lacking either key is rejected here and then falls back to the built-ins through
     * loadOrDefaults.
     */
    private static Map<AnchorType, AnchorStructure> parse(StructureFile file) {
        if (file == null || file.local == null || file.global == null) {
            throw new IllegalArgumentException("structures.json must define both local and global structures");
        }
        EnumMap<AnchorType, AnchorStructure> structures = new EnumMap<>(AnchorType.class);
        structures.put(AnchorType.LOCAL, parseStructure(AnchorType.LOCAL, file.local));
        structures.put(AnchorType.GLOBAL, parseStructure(AnchorType.GLOBAL, file.global));
        return structures;
    }

    /**
     * Width and depth are fixed by the first row of the first layer, and every row of every layer
     * must match them. Column index maps to x and row index maps to z, while the layer's own y is
     * used unchanged. Layer y values are not checked for order or duplicates, and cells are
     * appended in list order.
     */
    private static AnchorStructure parseStructure(AnchorType type, StructureDefinition definition) {
        if (definition.palette == null || definition.layers == null || definition.itemFrames == null) {
            throw new IllegalArgumentException(type + " structure is missing palette, layers, or itemFrames");
        }

        ArrayList<StructureCell> cells = new ArrayList<>();
        int depth = expectedDepth(type, definition);
        int width = expectedWidth(type, definition);
        // Centring shift: with width 5, minX = -5/2 = -2, so columns 0..4 become x -2..2; rows map
        // to z the same way through minZ.
        int minX = -width / 2;
        int minZ = -depth / 2;
        for (LayerDefinition layer : definition.layers) {
            if (layer.rows == null || layer.rows.size() != depth) {
                throw new IllegalArgumentException(type + " layer " + layer.y + " must contain exactly " + depth + " rows");
            }
            for (int row = 0; row < layer.rows.size(); row++) {
                String line = layer.rows.get(row);
                if (line.length() != width) {
                    throw new IllegalArgumentException(type + " layer " + layer.y + " rows must be exactly " + width + " characters wide");
                }
                for (int column = 0; column < line.length(); column++) {
                    // Each character is looked up as a one-character string, so a palette key
                    // longer than one character can never match.
                    String key = Character.toString(line.charAt(column));
                    PaletteEntry entry = definition.palette.get(key);
                    if (entry == null) {
                        throw new IllegalArgumentException(type + " layer " + layer.y + " uses undefined palette key '" + key + "'");
                    }
                    RelativePos relativePos = new RelativePos(minX + column, layer.y, minZ + row);
                    // -minX and -minZ are the half extents, 2 for a 5×5 grid, which mark the
                    // corner columns and rows.
                    CellKind cellKind = normalizedBaseLayerKind(relativePos, kind(entry.kind), -minX, -minZ);
                    // Facing and stair shape become "auto" when blank and are lowercased
                    // otherwise. The block id goes through blockId, which may substitute a support
                    // block.
                    cells.add(new StructureCell(
                            relativePos,
                            cellKind,
                            blockId(type, cellKind, entry.block),
                            normalize(entry.facing, "auto"),
                            normalize(entry.stairShape, "auto")));
                }
            }
        }

        // Cells are frozen with List.copyOf, and item-frame positions are converted in list order,
        // with each checked for three coordinates. A missing glowingItemFrames key leaves the
        // primitive false, while a blank itemFrameItem is rejected.
        return new AnchorStructure(
                type,
                List.copyOf(cells),
                definition.itemFrames.stream().map(FrameDefinition::relativePos).toList(),
                required(definition.itemFrameItem, type + ".itemFrameItem"),
                definition.glowingItemFrames);
    }

    /**
     * Only the first layer is inspected. An empty layers list makes getFirst throw
     * NoSuchElementException, which loadOrDefaults also catches. Odd depth puts row depth/2 at z =
     * 0.
     */
    private static int expectedDepth(AnchorType type, StructureDefinition definition) {
        LayerDefinition first = definition.layers.getFirst();
        if (first.rows == null || first.rows.isEmpty()) {
            throw new IllegalArgumentException(type + " structure layers must contain at least one row");
        }
        int depth = first.rows.size();
        if (depth % 2 == 0) {
            throw new IllegalArgumentException(type + " structure depth must be odd so it can be centered on the origin");
        }
        return depth;
    }

    /**
     * Runs after expectedDepth, which guarantees that the first layer has at least one row. Even
     * widths are rejected along with zero: width 4 would give minX -2 and x from -2 to 1, with no
     * centre column.
     */
    private static int expectedWidth(AnchorType type, StructureDefinition definition) {
        LayerDefinition first = definition.layers.getFirst();
        String firstRow = first.rows.getFirst();
        int width = firstRow.length();
        if (width == 0 || width % 2 == 0) {
            throw new IllegalArgumentException(type + " structure width must be odd so it can be centered on the origin");
        }
        return width;
    }

    /**
     * The name is uppercased before valueOf, so "required_air" is accepted. An unknown name throws
     * IllegalArgumentException, and a blank one fails in required.
     */
    private static CellKind kind(String value) {
        return CellKind.valueOf(required(value, "palette kind").toUpperCase());
    }

    // Air in the base layer becomes a support at the corners and a decoration pocket elsewhere.
    private static CellKind normalizedBaseLayerKind(RelativePos pos, CellKind kind, int halfWidth, int halfDepth) {
        // Example on a 5×5 grid: (2,-1,-2) matches both half extents and becomes REQUIRED_SUPPORT,
        // while (0,-1,2) becomes DECORATION_POCKET. Air at any other y keeps its kind.
        if (pos.y() == -1 && kind == CellKind.REQUIRED_AIR) {
            return Math.abs(pos.x()) == halfWidth && Math.abs(pos.z()) == halfDepth
                    ? CellKind.REQUIRED_SUPPORT
                    : CellKind.DECORATION_POCKET;
        }
        return kind;
    }

    private static String blockId(AnchorType type, CellKind kind, String value) {
        // A support cell whose block is null, blank or minecraft:air gets the type's default
        // support block. This covers corners converted from air by normalizedBaseLayerKind, such
        // as those from the default "_" entry. Other null blocks become "", and non-support cells
        // keep their given id, air included.
        if (kind == CellKind.REQUIRED_SUPPORT && (value == null || value.isBlank() || "minecraft:air".equals(value))) {
            return defaultSupportBlock(type);
        }
        return value == null ? "" : value;
    }

    private static String defaultSupportBlock(AnchorType type) {
        return type == AnchorType.LOCAL ? "minecraft:polished_diorite" : "minecraft:blackstone";
    }

    private static String normalize(String value, String fallback) {
        // Null or whitespace-only input gets the fallback; other values are lowercased but not
        // trimmed.
        return value == null || value.isBlank() ? fallback : value.toLowerCase();
    }

    private static String required(String value, String name) {
        // Returns the value unchanged; null or whitespace-only input throws with the field name in
        // the message.
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return value;
    }

    private static StructureFile defaultFile() {
        // Both default structures share one layout and palette shape and differ only in the frame
        // item, the frame glow and the block ids passed in.
        StructureFile file = new StructureFile();
        file.local = defaultStructure(
                "minecraft:ender_pearl",
                false,
                "minecraft:iron_block",
                "minecraft:polished_diorite_stairs",
                "minecraft:quartz_stairs",
                "minecraft:pale_oak_shelf",
                "minecraft:polished_diorite",
                "minecraft:quartz_pillar",
                "minecraft:diorite_wall");
        file.global = defaultStructure(
                "minecraft:ender_eye",
                true,
                "minecraft:diamond_block",
                "minecraft:red_nether_brick_stairs",
                "minecraft:polished_blackstone_stairs",
                "minecraft:mangrove_shelf",
                "minecraft:blackstone",
                "minecraft:gilded_blackstone",
                "minecraft:polished_blackstone_brick_wall");
        return file;
    }

    private static StructureDefinition defaultStructure(
            String frameItem,
            boolean glowFrames,
            String center,
            String cardinalStair,
            String cornerStair,
            String shelf,
            String support,
            String pillar,
            String wall) {
        StructureDefinition definition = new StructureDefinition();
        definition.itemFrameItem = frameItem;
        definition.glowingItemFrames = glowFrames;
        definition.palette = defaultPalette(center, cardinalStair, cornerStair, shelf, support, pillar, wall);
        // Rows run top to bottom as z -2..2, and characters run left to right as x -2..2. The base
        // layer at y = -1 puts supports (F) at the four corners, barrels (B) along the edges and
        // pockets inside. At y = 0 there are candles at the corners and the centre block O ringed
        // by stairs, and y 1..4 build a shelf ring, a pillar and a wall column over the centre.
        definition.layers = List.of(
                layer(-1, "FBBBF", "B...B", "B...B", "B...B", "FBBBF"),
                layer(0, "C._.C", ".LTL.", "_TOT_", ".LTL.", "C._.C"),
                layer(1, "_____", "__H__", "_HPH_", "__H__", "_____"),
                layer(2, "_____", "_____", "__P__", "_____", "_____"),
                layer(3, "_____", "_____", "__W__", "_____", "_____"),
                layer(4, "_____", "_____", "__W__", "_____", "_____"));
        // Four frames sit one block out from the centre column on each horizontal side at y = 4,
        // level with the top wall block.
        definition.itemFrames = List.of(
                frame(0, 4, -1),
                frame(-1, 4, 0),
                frame(1, 4, 0),
                frame(0, 4, 1));
        return definition;
    }

    private static Map<String, PaletteEntry> defaultPalette(
            String center,
            String cardinalStair,
            String cornerStair,
            String shelf,
            String support,
            String pillar,
            String wall) {
        // Keys are single characters to match the per-character lookup in parseStructure. Pockets
        // and candles have an empty block id, and barrels use facing "all" while every other entry
        // stays on "auto".
        HashMap<String, PaletteEntry> palette = new HashMap<>();
        palette.put("_", entry("REQUIRED_AIR", "minecraft:air"));
        palette.put(".", entry("DECORATION_POCKET", ""));
        palette.put("B", entry("REQUIRED_BARREL", "minecraft:barrel", "all", "auto"));
        palette.put("C", entry("REQUIRED_CANDLE", ""));
        palette.put("O", entry("REQUIRED_BLOCK", center));
        palette.put("T", entry("REQUIRED_BLOCK", cardinalStair));
        palette.put("L", entry("REQUIRED_BLOCK", cornerStair));
        palette.put("H", entry("REQUIRED_BLOCK", shelf));
        palette.put("F", entry("REQUIRED_SUPPORT", support));
        palette.put("P", entry("REQUIRED_BLOCK", pillar));
        palette.put("W", entry("REQUIRED_BLOCK", wall));
        return palette;
    }

    private static PaletteEntry entry(String kind, String block) {
        // Shorthand that leaves both facing and stair shape on "auto".
        return entry(kind, block, "auto", "auto");
    }

    private static PaletteEntry entry(String kind, String block, String facing, String stairShape) {
        PaletteEntry entry = new PaletteEntry();
        entry.kind = kind;
        entry.block = block;
        entry.facing = facing;
        entry.stairShape = stairShape;
        return entry;
    }

    private static LayerDefinition layer(int y, String... rows) {
        LayerDefinition layer = new LayerDefinition();
        layer.y = y;
        layer.rows = List.of(rows);
        return layer;
    }

    private static FrameDefinition frame(int x, int y, int z) {
        FrameDefinition frame = new FrameDefinition();
        frame.pos = List.of(x, y, z);
        return frame;
    }

    /**
     * Field names double as the JSON keys Gson reads and writes, so renaming one changes the file
     * format.
     */
    private static final class StructureFile {
        StructureDefinition local;
        StructureDefinition global;
    }

    private static final class StructureDefinition {
        String itemFrameItem;
        boolean glowingItemFrames;
        Map<String, PaletteEntry> palette;
        List<LayerDefinition> layers;
        List<FrameDefinition> itemFrames;
    }

    private static final class PaletteEntry {
        String kind;
        String block;
        String facing;
        String stairShape;
    }

    private static final class LayerDefinition {
        int y;
        List<String> rows;
    }

    private static final class FrameDefinition {
        /**
         * Stored as a JSON array of three numbers and checked only when parseStructure maps it
         * through relativePos.
         */
        List<Integer> pos;

        RelativePos relativePos() {
            // A null list or any length other than three is rejected.
            if (pos == null || pos.size() != 3) {
                throw new IllegalArgumentException("item frame positions must contain exactly three coordinates");
            }
            return new RelativePos(pos.get(0), pos.get(1), pos.get(2));
        }
    }
}
