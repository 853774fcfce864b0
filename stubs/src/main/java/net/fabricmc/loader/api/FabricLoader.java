// Stand-in for Fabric Loader: reads fabric.mod.json from the classpath, knows the game dir and side, and makes
// the entrypoints. The host (standin.Game) sets it up before anything asks for it.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final EnvType environment;
    private final Map<String, ModContainer> mods = new HashMap<>();
    private final Map<String, List<String>> entrypoints = new HashMap<>();

    private FabricLoader(Path gameDir, EnvType environment) {
        this.gameDir = gameDir;
        this.environment = environment;
        // These four mods are fixed entries with set versions, whereas Fabric's loader discovers
        // mods and their versions from the jars it loads.
        addMod("minecraft", "26.1.2");
        addMod("fabricloader", "0.18.4");
        addMod("fabric-api", "0.140.0+26.1");
        addMod("fabric-permission-api-v1", "1.0.0");
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    readModJson(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static FabricLoader setUp(Path gameDir, EnvType environment) {
        instance = new FabricLoader(gameDir, environment);
        return instance;
    }

    public static FabricLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Fabric Loader is not set up yet");
        }
        return instance;
    }

    private void addMod(String id, String version) {
        mods.put(id, new ModContainer(new ModMetadata(id, new Version(version))));
    }

    private void readModJson(JsonObject json) {
        addMod(json.get("id").getAsString(), json.get("version").getAsString());
        JsonObject points = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        for (String key : points.keySet()) {
            for (JsonElement entry : points.getAsJsonArray(key)) {
                // Every entry is read as a plain class name. Fabric also accepts objects with an
                // adapter and a value, and method or field references, which this stub cannot
                // load.
                entrypoints.computeIfAbsent(key, ignored -> new ArrayList<>()).add(entry.getAsString());
            }
        }
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> instances = new ArrayList<>();
        for (String className : entrypoints.getOrDefault(key, List.of())) {
            try {
                instances.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not create entrypoint " + className, exception);
            }
        }
        return instances;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
