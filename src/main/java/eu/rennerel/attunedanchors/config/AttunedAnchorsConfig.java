/*
 * Holds the mod's settings as an immutable record and loads them from config.json in an
 * attunedanchors folder under the Fabric config directory. On first run load writes the defaults
 * to that file and returns them; otherwise it parses the file with Gson and passes the result
 * through normalized, so every numeric setting is at least 1 and null prefixes fall back to the
 * defaults. A read or parse failure yields the defaults instead of an exception.
 */
package eu.rennerel.attunedanchors.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public record AttunedAnchorsConfig(
    int localRadius,
    int validationIntervalSeconds,
    boolean globalSameDimensionOnly,
    int anchorNameMaxLength,
    String localNamePrefix,
    String globalNamePrefix
) {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static AttunedAnchorsConfig defaults() {
        // Defaults are a local radius of 256, a 60-second validation interval, global anchors
        // limited to the same dimension, names of up to 16 characters, and the prefixes "[L] " and
        // "[G] ".
        return new AttunedAnchorsConfig(256, 60, true, 16, "[L] ", "[G] ");
    }

    public static AttunedAnchorsConfig load() {
        Path path = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("attunedanchors")
            .resolve("config.json");

        AttunedAnchorsConfig defaults = defaults();
        if (!Files.exists(path)) {
            writeDefaults(path, defaults);
            return defaults;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            AttunedAnchorsConfig loaded = GSON.fromJson(reader, AttunedAnchorsConfig.class);
            // Gson returns null for an empty file, so that case also gets the defaults. A parsed
            // object is normalized first: for example, a localRadius of -5 becomes 1.
            return loaded == null ? defaults : loaded.normalized();
        } catch (IOException | RuntimeException exception) {
            // A malformed file is neither overwritten nor reported, so the defaults apply only to
            // this run.
            return defaults;
        }
    }

    public AttunedAnchorsConfig normalized() {
        return new AttunedAnchorsConfig(
            Math.max(1, localRadius),
            Math.max(1, validationIntervalSeconds),
            globalSameDimensionOnly,
            Math.max(1, anchorNameMaxLength),
            localNamePrefix == null ? defaults().localNamePrefix : localNamePrefix,
            globalNamePrefix == null ? defaults().globalNamePrefix : globalNamePrefix
        );
    }

    private static void writeDefaults(Path path, AttunedAnchorsConfig defaults) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(defaults, writer);
            }
        } catch (IOException ignored) {
            // Config defaults are optional; the mod can run if the config file cannot be created.
        }
    }
}
