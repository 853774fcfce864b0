/*
 * Checks that each malformed structures.json falls back to the built-in structures, and that a
 * valid edit is loaded. The defaults are written and captured once. Each rejection case parses
 * that text with Gson, changes one thing, writes the result back and compares the load against
 * AnchorStructures.builtIn. The valid case replaces one base row and checks what the loader turns
 * the emptied cells into.
 */
package eu.rennerel.attunedanchors.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureDefinitionLoaderTest {
    @TempDir
    static Path gameDir;
    private static Path file;
    /**
     * Default file text, captured once and reused by every edit, so earlier writes do not leak
     * into later cases.
     */
    private static String defaults;

    @BeforeAll
    static void writeDefaults() throws Exception {
        FabricLoader.setUp(gameDir, EnvType.SERVER);
        StructureDefinitionLoader.loadOrDefaults();
        file = gameDir.resolve("config/attunedanchors/structures.json");
        defaults = Files.readString(file);
    }

    private static void assertFallsBack(String content) throws Exception {
        Files.writeString(file, content);
        // Equality with the built-ins is how a fallback is detected; the file content is shown as
        // the message on failure.
        assertTrue(AnchorStructures.builtIn().equals(StructureDefinitionLoader.loadOrDefaults()), content);
    }

    private static void assertFallsBack(Consumer<JsonObject> edit) throws Exception {
        JsonObject json = JsonParser.parseString(defaults).getAsJsonObject();
        edit.accept(json);
        assertFallsBack(json.toString());
    }

    private static JsonObject local(JsonObject json) {
        return json.getAsJsonObject("local");
    }

    private static JsonArray rows(JsonObject json, int layer) {
        // Gives the rows array of one layer of the local structure, by layer index.
        return local(json).getAsJsonArray("layers").get(layer).getAsJsonObject().getAsJsonArray("rows");
    }

    @Test
    void everyRejectedShapeFallsBackToTheBuiltIns() throws Exception {
        // Broken syntax, then a missing global section, palette or itemFrameItem.
        assertFallsBack("{ not json");
        assertFallsBack(json -> json.remove("global"));
        assertFallsBack(json -> local(json).remove("palette"));
        assertFallsBack(json -> local(json).remove("itemFrameItem"));
        // Dropping the first row from layer 0, and then from layer 1, leaves that layer shorter
        // than the others.
        assertFallsBack(json -> rows(json, 0).remove(0));
        assertFallsBack(json -> rows(json, 1).remove(0));
        // Appending B to every row of layer 0 keeps the row count but widens each row by one.
        assertFallsBack(json -> {
            JsonArray rows = rows(json, 0);
            for (int row = 0; row < rows.size(); row++) {
                rows.set(row, new com.google.gson.JsonPrimitive(rows.get(row).getAsString() + "B"));
            }
        });
        // A row of four characters, and then a five-character row with an X in the middle.
        assertFallsBack(json -> rows(json, 1).set(0, new com.google.gson.JsonPrimitive("____")));
        assertFallsBack(json -> rows(json, 1).set(0, new com.google.gson.JsonPrimitive("__X__")));
        // A kind that is not one of the accepted cell kinds.
        assertFallsBack(json -> local(json).getAsJsonObject("palette").getAsJsonObject("O").addProperty("kind", "REQUIRED_MAGIC"));
        // Dropping the third coordinate leaves the item frame position with only two.
        assertFallsBack(json -> local(json).getAsJsonArray("itemFrames").get(0).getAsJsonObject().getAsJsonArray("pos").remove(2));
    }

    @Test
    void validEditIsLoadedAndBaseLayerAirBecomesSupportsAndPockets() throws Exception {
        // Turns the F cells at both ends of that row into air.
        Files.writeString(file, defaults.replace("FBBBF", "_BBB_"));
        AnchorStructure local = StructureDefinitionLoader.loadOrDefaults().get(eu.rennerel.attunedanchors.model.AnchorType.LOCAL);

        // The emptied corner on layer -1 becomes a required support of polished diorite, while the
        // inner cell at -1 -1 -1 becomes a decoration pocket.
        StructureCell corner = cellAt(local, -2, -1, -2);
        assertEquals(CellKind.REQUIRED_SUPPORT, corner.kind());
        assertEquals("minecraft:polished_diorite", corner.blockId());
        assertEquals(CellKind.DECORATION_POCKET, cellAt(local, -1, -1, -1).kind());
    }

    private static StructureCell cellAt(AnchorStructure structure, int x, int y, int z) {
        // Takes the first cell at the given relative position; orElseThrow fails the method if
        // there is none.
        return structure.cells().stream()
                .filter(cell -> cell.relativePos().equals(new eu.rennerel.attunedanchors.model.RelativePos(x, y, z)))
                .findFirst().orElseThrow();
    }
}
