/*
 * Edits the generated structures file, swapping quartz pillar for stone, then runs a server
 * script. The spawned anchor is built from the edited layers, so stone is found at 0 65 -4, and
 * the list still reports the anchor. Placing a quartz pillar at 0 66 -4 then makes validation
 * store the record as INACTIVE_WRONG_BLOCK, which shows the check uses the edited layers too.
 */
package eu.rennerel.attunedanchors.structure;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.rennerel.attunedanchors.LauncherRun;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditedStructuresTest {
    @TempDir
    Path gameDir;

    @Test
    void userEditedLayerIsUsedBySpawnAndValidation() throws Exception {
        FabricLoader.setUp(gameDir, EnvType.SERVER);
        // Loading once writes the default file, so the next line has text to edit.
        StructureDefinitionLoader.loadOrDefaults();
        Path file = gameDir.resolve("config/attunedanchors/structures.json");
        // replace swaps every occurrence of the block id, not only the first.
        Files.writeString(file, Files.readString(file).replace("minecraft:quartz_pillar", "minecraft:stone"));
        LauncherRun.writePermissions(gameDir, LauncherRun.ALEX_ADMIN);

        String output = LauncherRun.server(gameDir,
                "join Alex",
                "as Alex anchor spawn local",
                "block 0 65 -4",
                "tick 20",
                "as Alex anchor list",
                "setblock 0 66 -4 minecraft:quartz_pillar",
                "tick 20");

        assertTrue(output.contains("block 0 65 -4: Block{minecraft:stone}"), output);
        // The anchor sits at 0 64 -4, one block below the probed stone.
        assertTrue(output.contains("[Alex] - \"Waypoint 1\" Local Anchor at 0 64 -4"), output);
        assertTrue(Files.readString(gameDir.resolve("world/data/attuned_anchors.tsv")).contains("\tINACTIVE_WRONG_BLOCK\t"));
    }
}
