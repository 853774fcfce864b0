/*
 * Holds one saved anchor's full state, from identity and position through marker styling, candle
 * requirements and the players allowed to see it, and decides per player whether that anchor is
 * visible from a given spot. Visibility needs the anchor active, enabled and in the same
 * dimension, then an access-list pass, then either a global type or a position within its radius.
 */
package eu.rennerel.attunedanchors.model;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

public record WaypointRecord(
        UUID id,
        String name,
        int fallbackNameNumber,
        AnchorType type,
        String worldId,
        String dimensionId,
        int x,
        int y,
        int z,
        Instant createdAt,
        Instant lastValidatedAt,
        boolean active,
        boolean enabled,
        AnchorStatus status,
        int radius,
        int rotation,
        MarkerColor markerColor,
        MarkerIcon markerIcon,
        List<CandleRequirement> candleRequirements,
        List<AuthorizedPlayer> authorizedPlayers,
        int dataVersion
) {
    public static final int MAX_AUTHORIZED_PLAYERS = 108;

    public boolean isVisibleTo(String sourceDimensionId, int sourceX, int sourceY, int sourceZ, UUID playerId, String playerName) {
        if (!active || !enabled || !this.dimensionId.equals(sourceDimensionId)) {
            return false;
        }

        // An empty access list admits everyone; otherwise a candidate matches on UUID when it has
        // one, or on name ignoring case, and either match alone is enough.
        if (!authorizedPlayers.isEmpty()) {
            boolean authorized = authorizedPlayers.stream().anyMatch(candidate ->
                    candidate.uuid().map(playerId::equals).orElse(false)
                            || candidate.playerName().equalsIgnoreCase(playerName));

            if (!authorized) {
                return false;
            }
        }

        if (type == AnchorType.GLOBAL) {
            return true;
        }

        // Differences are widened to long before subtracting so far-apart int coordinates do not
        // wrap, and squared distance is compared with squared radius inclusively: offset (3, 4, 0)
        // against radius 5 gives 25 <= 25, so the anchor is visible.
        long dx = (long) sourceX - x;
        long dy = (long) sourceY - y;
        long dz = (long) sourceZ - z;
        long radiusSquared = (long) radius * radius;
        return (dx * dx) + (dy * dy) + (dz * dz) <= radiusSquared;
    }
}
