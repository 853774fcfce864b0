/*
 * Converts between the names that are stored and the names that are shown. A stored name is
 * trimmed, a leading configured prefix is removed, and the result is cut to the configured length.
 * A display name puts the prefix for the anchor type back in front. Because of this, a name typed
 * with its prefix never shows the prefix twice.
 */
package eu.rennerel.attunedanchors.model;

import eu.rennerel.attunedanchors.config.AttunedAnchorsConfig;

public final class AnchorNameFormatter {
    private AnchorNameFormatter() {
    }

    public static String storedName(String requestedName, String fallbackName, AttunedAnchorsConfig config) {
        String name = requestedName == null || requestedName.isBlank() ? fallbackName : requestedName.trim();
        // The local prefix is checked before the global one, so "[L] Home" is stored as "Home".
        name = stripPrefix(name, config.localNamePrefix());
        name = stripPrefix(name, config.globalNamePrefix());
        // A name made only of a prefix, such as "[G] ", falls back to fallbackName. The fallback
        // is not stripped, but it is still truncated below.
        if (name.isBlank()) {
            name = fallbackName;
        }

        // This is clamped to at least 1 because the config may not have been normalized. With a
        // limit of 16, a 20-character name keeps only its first 16 characters.
        int maxLength = Math.max(1, config.anchorNameMaxLength());
        return name.length() <= maxLength ? name : name.substring(0, maxLength);
    }

    public static String displayName(AnchorType type, String storedName, AttunedAnchorsConfig config) {
        return prefix(type, config) + storedName;
    }

    public static int editFieldMaxLength(AttunedAnchorsConfig config) {
        return Math.max(1, config.anchorNameMaxLength());
    }

    private static String prefix(AnchorType type, AttunedAnchorsConfig config) {
        return type == AnchorType.GLOBAL ? config.globalNamePrefix() : config.localNamePrefix();
    }

    private static String stripPrefix(String name, String prefix) {
        if (prefix == null || prefix.isEmpty()) {
            return name;
        }

        return name.startsWith(prefix) ? name.substring(prefix.length()).trim() : name;
    }
}
