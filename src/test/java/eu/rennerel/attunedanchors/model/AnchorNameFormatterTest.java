/*
 * Shows how a typed name becomes a stored one: a null or blank input yields the fallback,
 * surrounding spaces are trimmed, every leading [L] or [G] prefix is dropped, and the result is
 * cut to the configured length. A display name puts the type prefix back in front.
 */
package eu.rennerel.attunedanchors.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.rennerel.attunedanchors.config.AttunedAnchorsConfig;

import org.junit.jupiter.api.Test;

class AnchorNameFormatterTest {
    private static final AttunedAnchorsConfig CONFIG = AttunedAnchorsConfig.defaults();

    @Test
    void storedNameIsTrimmedUnprefixedAndCut() {
        assertEquals("Waypoint 3", AnchorNameFormatter.storedName(null, "Waypoint 3", CONFIG));
        assertEquals("Waypoint 3", AnchorNameFormatter.storedName("   ", "Waypoint 3", CONFIG));
        assertEquals("Home", AnchorNameFormatter.storedName("  Home  ", "Waypoint 3", CONFIG));
        assertEquals("Home", AnchorNameFormatter.storedName("[L] Home", "Waypoint 3", CONFIG));
        assertEquals("Home", AnchorNameFormatter.storedName("[G] Home", "Waypoint 3", CONFIG));
        // Prefixes are stripped repeatedly, not just once.
        assertEquals("Home", AnchorNameFormatter.storedName("[L] [G] Home", "Waypoint 3", CONFIG));
        // The default configuration keeps only the first 16 characters, the same limit
        // editFieldMaxLength reports.
        assertEquals("A name that is l", AnchorNameFormatter.storedName("A name that is longer than sixteen", "Waypoint 3", CONFIG));
        // With this custom configuration, a four-letter name keeps only its first character.
        assertEquals("H", AnchorNameFormatter.storedName("Home", "W", new AttunedAnchorsConfig(256, 60, true, 0, "", "")));
    }

    @Test
    void displayNameCarriesTheTypePrefix() {
        assertEquals("[L] Home", AnchorNameFormatter.displayName(AnchorType.LOCAL, "Home", CONFIG));
        assertEquals("[G] Home", AnchorNameFormatter.displayName(AnchorType.GLOBAL, "Home", CONFIG));
        assertEquals(16, AnchorNameFormatter.editFieldMaxLength(CONFIG));
    }
}
