/*
 * Writes two boxed banners to the mod logger. The first, at initialization, shows versions,
 * environment, the structure count and config values; the second, when the server is ready, shows
 * the world, the player count, permission group counts and node names. Each banner is a sequence
 * of line, title and row calls. These pad or cut the text so that a normal line spans WIDTH
 * characters from border to border.
 */
package eu.rennerel.attunedanchors;

import eu.rennerel.attunedanchors.config.AttunedAnchorsConfig;
import eu.rennerel.attunedanchors.permission.AdminPermissionService;
import eu.rennerel.attunedanchors.structure.AnchorStructures;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.server.MinecraftServer;

public final class StartupLog {
	/**
	 * Total banner line length including both border characters, so the inner area is WIDTH - 2 =
	 * 70 characters.
	 */
	private static final int WIDTH = 72;

	private StartupLog() {}

	public static void logModInitialized(AttunedAnchorsConfig config) {
		AttunedAnchors.LOGGER.info("");
		line();
		title("Attuned Anchors " + version());
		line();
		row("Runtime", "Minecraft " + minecraftVersion() + " | Fabric Loader " + fabricLoaderVersion());
		row("Environment", FabricLoader.getInstance().getEnvironmentType().name().toLowerCase());
		row("Structures", AnchorStructures.all().size() + " loaded");
		row("Local radius", config.localRadius() + " blocks");
		row("Validation", config.validationIntervalSeconds() + " seconds");
		row("Name limit", config.anchorNameMaxLength() + " chars");
		row("Name prefixes", config.localNamePrefix() + " / " + config.globalNamePrefix());
		row("Permission API", loaded("fabric-permission-api-v1"));
		row("LuckPerms mod", loaded("luckperms"));
		line();
	}

	public static void logServerReady(MinecraftServer server, AdminPermissionService permissions) {
		AttunedAnchors.LOGGER.info("");
		line();
		title("Attuned Anchors Server Ready");
		line();
		row("World", server.getWorldData().getLevelName());
		row("Players online", String.valueOf(server.getPlayerCount()));
		// The permission rows below are fixed text; only the group and assignment counts come from
		// the permission service.
		row("Permission source", "Fabric Permissions API with permissions.json groups");
		row("Permission groups", permissions.groupCount() + " groups, " + permissions.playerGroupAssignmentCount() + " player assignments");
		row("Admin node", "attunedanchors.admin");
		row("Menu/Edit", "attunedanchors.menu | attunedanchors.edit");
		row("Manage", "attunedanchors.manage");
		row("Commands", "command.list/spawn/remove/despawn");
		row("Update notify", "attunedanchors.update.notify");
		line();
	}

	private static void line() {
		// One plus sign, 70 dashes and another plus sign gives exactly WIDTH characters.
		AttunedAnchors.LOGGER.info("+{}+", "-".repeat(WIDTH - 2));
	}

	private static void title(String text) {
		// Leaves at least one space on each side inside the borders.
		String fitted = fit(text, WIDTH - 4);
		// Centres the text, with any odd leftover space going to the right: a 28-character title
		// gets 21 spaces on each side, while a 27-character one gets 21 and 22.
		int left = (WIDTH - 2 - fitted.length()) / 2;
		int right = WIDTH - 2 - fitted.length() - left;
		AttunedAnchors.LOGGER.info("|{}{}{}|", " ".repeat(left), fitted, " ".repeat(right));
	}

	private static void row(String label, String value) {
		String prefix = " " + label + ": ";
		// Subtracts both borders plus one space so a full-width value still keeps a trailing space
		// before the closing border; " Runtime: " is 10 characters, leaving 59 for the value.
		int valueWidth = WIDTH - 3 - prefix.length();
		// Keeps at least one character even when a very long label eats the whole width, in which
		// case the line runs past WIDTH.
		String fitted = fit(value, Math.max(1, valueWidth));
		AttunedAnchors.LOGGER.info("|{}{}{}|", prefix, fitted, " ".repeat(Math.max(0, WIDTH - 2 - prefix.length() - fitted.length())));
	}

	/**
	 * Cuts the text to exactly width characters and ends it with an ellipsis, so fit("abcdefgh",
	 * 6) gives "abc...". Widths of three or less become only dots.
	 */
	private static String fit(String text, int width) {
		if (text.length() <= width) {
			return text;
		}
		if (width <= 3) {
			return ".".repeat(width);
		}
		return text.substring(0, width - 3) + "...";
	}

	private static String loaded(String modId) {
		return FabricLoader.getInstance().isModLoaded(modId) ? "loaded" : "not loaded";
	}

	private static String version() {
		// Uses the friendly version string, unlike modVersion, and shows "unknown" when no
		// container with this id is present.
		return FabricLoader.getInstance()
			.getModContainer("attunedanchors")
			.map(container -> container.getMetadata().getVersion().getFriendlyString())
			.orElse("unknown");
	}

	private static String minecraftVersion() {
		return modVersion("minecraft");
	}

	private static String fabricLoaderVersion() {
		return modVersion("fabricloader");
	}

	private static String modVersion(String modId) {
		return FabricLoader.getInstance()
			.getModContainer(modId)
			.map(ModContainer::getMetadata)
			.map(ModMetadata::getVersion)
			.map(Object::toString)
			.orElse("unknown");
	}
}
