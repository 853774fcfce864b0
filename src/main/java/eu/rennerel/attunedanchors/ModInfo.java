/*
 * Fixed display and project constants for the mod, plus a lookup of the installed version.
 */
package eu.rennerel.attunedanchors;

import net.fabricmc.loader.api.FabricLoader;

public final class ModInfo {
    public static final String NAME = "Attuned Anchors";
    public static final String STUDIO = "Sample Works";
    public static final String AUTHOR = "Jane Doe";
    public static final String MODRINTH_PROJECT_SLUG = "attuned-anchors";
    public static final String MODRINTH_URL = "https://modrinth.com/mod/attuned-anchors";
    public static final String ISSUES_URL = "https://tracker.example/attuned-anchors/issues";

    private ModInfo() {
    }

    /**
     * Reads the friendly version string from Fabric metadata for the container registered under
     * MOD_ID. It returns "unknown" when no such container is loaded.
     */
    public static String version() {
        return FabricLoader.getInstance().getModContainer(AttunedAnchors.MOD_ID)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }
}
