/*
 * Fetches the mod's version list from the Modrinth API at most once per instance and compares its
 * first entry with the installed version. notifyIfUpdateAvailable first checks the update.notify
 * permission and then attaches to the shared future. The request runs asynchronously on the HTTP
 * client, and the chat message is handed back to the server thread through server.execute. A
 * network failure, a non-200 status or an unreadable body all end as an empty result that is
 * logged once, and then no player is told.
 */
package eu.rennerel.attunedanchors.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.ChatPalette;
import eu.rennerel.attunedanchors.ModInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// Looks up the newest Modrinth version once and tells players who may see update notices when it is newer.
public final class ModrinthUpdateChecker {
    /**
     * A system property with this name replaces the API base URL, so the lookup can point at
     * another server.
     */
    private static final String API_PROPERTY = "attunedanchors.modrinth.api";
    private static final String DEFAULT_API = "https://api.modrinth.com/v2";
    /**
     * Used both as the connection timeout and as the timeout for the whole request.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private final HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    /**
     * Null until the first notification attempt. After that the same future, finished or not,
     * serves every later player, so a failed lookup is not retried for the life of this object.
     */
    private CompletableFuture<Optional<String>> latestVersion;

    public void notifyIfUpdateAvailable(ServerPlayer player, MinecraftServer server) {
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canSeeUpdateNotice(player)) {
            return;
        }
        String installed = ModInfo.version();
        // The callback may run on an HTTP thread, or on the calling thread when the future is
        // already complete, which is why the message goes through server.execute.
        latestVersion().thenAccept(latest -> latest
                .filter(version -> isNewer(version, installed))
                .ifPresent(version -> server.execute(() -> player.sendSystemMessage(notice(version, installed)))));
    }

    /**
     * Synchronized so that two players joining at the same moment cannot both start a request.
     */
    private synchronized CompletableFuture<Optional<String>> latestVersion() {
        if (latestVersion == null) {
            String base = System.getProperty(API_PROPERTY, DEFAULT_API);
            HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/project/" + ModInfo.MODRINTH_PROJECT_SLUG + "/version"))
                    .timeout(TIMEOUT)
                    .header("User-Agent", ModInfo.NAME + "/" + ModInfo.version())
                    .GET()
                    .build();
            latestVersion = client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenApply(ModrinthUpdateChecker::newestVersion)
                    .exceptionally(failure -> {
                        AttunedAnchors.LOGGER.warn("Could not check Modrinth for a newer version: {}", failure.getMessage());
                        return Optional.empty();
                    });
        }
        return latestVersion;
    }

    // The versions come newest first.
    private static Optional<String> newestVersion(HttpResponse<String> response) {
        // Any status other than 200 becomes a failure for exceptionally to log.
        if (response.statusCode() != 200) {
            throw new IllegalStateException("Modrinth answered HTTP " + response.statusCode());
        }
        JsonArray versions = JsonParser.parseString(response.body()).getAsJsonArray();
        // An empty array means there is no published version, and no notice is sent.
        return versions.isEmpty()
                ? Optional.empty()
                : Optional.of(versions.get(0).getAsJsonObject().get("version_number").getAsString());
    }

    /**
     * Compares the dot-separated numeric parts from left to right, and missing parts count as 0.
     * For example, 1.10 against 1.9 compares 10 with 9 and gives true, while 1.2 against 1.2.0
     * ties on every part and gives false.
     */
    static boolean isNewer(String candidate, String installed) {
        String[] candidateParts = candidate.split("\\.");
        String[] installedParts = installed.split("\\.");
        for (int i = 0; i < Math.max(candidateParts.length, installedParts.length); i++) {
            int difference = Integer.compare(number(candidateParts, i), number(installedParts, i));
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    // Missing parts count as 0; a part is read up to its first non-digit ("2-beta" is 2).
    private static int number(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("\\D.*", "");
        // A part that starts with a non-digit, such as "v1", reads as 0.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Component notice(String latest, String installed) {
        return Component.literal("[" + ModInfo.NAME + "] ").withStyle(ChatPalette.TITLE)
                .append(Component.literal("Version ").withStyle(ChatPalette.TEXT))
                .append(Component.literal(latest).withStyle(ChatPalette.VALUE))
                .append(Component.literal(" is available (installed: ").withStyle(ChatPalette.TEXT))
                .append(Component.literal(installed).withStyle(ChatPalette.WARNING))
                .append(Component.literal("). ").withStyle(ChatPalette.TEXT))
                .append(Component.literal("Download on Modrinth")
                        .withStyle(style -> style.withColor(ChatPalette.LINK)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent.OpenUrl(URI.create(ModInfo.MODRINTH_URL)))
                                .withHoverEvent(new HoverEvent.ShowText(Component.literal(ModInfo.MODRINTH_URL)))));
    }
}
