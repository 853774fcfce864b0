/*
 * A player entry kept by name, with an optional UUID and the time it was added.
 */
package eu.rennerel.attunedanchors.model;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public record AuthorizedPlayer(String playerName, Optional<UUID> uuid, Instant addedAt) {
}
