/*
 * isNewer compares versions part by part as numbers, so 1.10.0 beats 1.9.3 because 10 is greater
 * than 9. 1.0 is not newer than 1.0.0, so a missing part counts as no higher, and 1.0.0-beta is
 * not newer than 1.0.0.
 */
package eu.rennerel.attunedanchors.update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModrinthUpdateCheckerTest {
    @Test
    void versionsAreComparedNumberByNumber() {
        assertTrue(ModrinthUpdateChecker.isNewer("1.0.1", "1.0.0"));
        assertTrue(ModrinthUpdateChecker.isNewer("1.10.0", "1.9.3"));
        assertTrue(ModrinthUpdateChecker.isNewer("2.0", "1.9.9"));
        assertFalse(ModrinthUpdateChecker.isNewer("1.0.0", "1.0.0"));
        assertFalse(ModrinthUpdateChecker.isNewer("1.0", "1.0.0"));
        assertFalse(ModrinthUpdateChecker.isNewer("0.9.0", "1.0.0"));
        assertFalse(ModrinthUpdateChecker.isNewer("1.0.0-beta", "1.0.0"));
    }
}
