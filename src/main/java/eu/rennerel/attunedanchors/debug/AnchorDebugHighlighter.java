/*
 * Outlines single blocks with END_ROD particles for a limited time. add resolves a relative offset
 * against an origin block, stores the block with its dimension id and an expiry tick, and draws it
 * at once. render must then be called with the current tick: it drops expired entries and redraws
 * the rest. Entries keep a dimension id string and look the level up again on each redraw.
 */
package eu.rennerel.attunedanchors.debug;

import eu.rennerel.attunedanchors.model.RelativePos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class AnchorDebugHighlighter {
    private final List<DebugHighlight> highlights = new ArrayList<>();

    public void add(ServerLevel level, BlockPos origin, RelativePos relativePos, int currentTick) {
        BlockPos pos = origin.offset(relativePos.x(), relativePos.y(), relativePos.z());
        // The expiry is 5 seconds at 20 ticks per second, which is 100 ticks. An entry added at
        // tick 1000 is still drawn at tick 1100 and is removed at tick 1101, because removal uses
        // a strict greater-than.
        highlights.add(new DebugHighlight(dimensionId(level), pos, currentTick + 20 * 5));
        highlightCube(level, pos);
    }

    public void render(MinecraftServer server, int currentTick) {
        // Expired entries are pruned on every call, even on ticks that draw nothing.
        highlights.removeIf(highlight -> currentTick > highlight.expiresAtTick());
        // Drawing happens only on every fifth tick, which limits the number of particles sent.
        if (currentTick % 5 != 0) {
            return;
        }

        for (DebugHighlight highlight : highlights) {
            ServerLevel level = level(server, highlight.dimensionId());
            // If the dimension is not loaded, the entry is skipped but kept until it expires.
            if (level != null) {
                highlightCube(level, highlight.pos());
            }
        }
    }

    private void highlightCube(ServerLevel level, BlockPos pos) {
        // Each side is pushed out by 0.02 so the particles sit just outside the block faces rather
        // than inside the block.
        double minX = pos.getX() - 0.02;
        double minY = pos.getY() - 0.02;
        double minZ = pos.getZ() - 0.02;
        double maxX = pos.getX() + 1.02;
        double maxY = pos.getY() + 1.02;
        double maxZ = pos.getZ() + 1.02;

        // This takes 11 samples along each of the 12 edges, which is 132 particles per cube on
        // each draw; corner points are sent more than once.
        for (int i = 0; i <= 10; i++) {
            double t = i / 10.0;
            spawnParticle(level, lerp(minX, maxX, t), minY, minZ);
            spawnParticle(level, lerp(minX, maxX, t), minY, maxZ);
            spawnParticle(level, lerp(minX, maxX, t), maxY, minZ);
            spawnParticle(level, lerp(minX, maxX, t), maxY, maxZ);
            spawnParticle(level, minX, lerp(minY, maxY, t), minZ);
            spawnParticle(level, minX, lerp(minY, maxY, t), maxZ);
            spawnParticle(level, maxX, lerp(minY, maxY, t), minZ);
            spawnParticle(level, maxX, lerp(minY, maxY, t), maxZ);
            spawnParticle(level, minX, minY, lerp(minZ, maxZ, t));
            spawnParticle(level, minX, maxY, lerp(minZ, maxZ, t));
            spawnParticle(level, maxX, minY, lerp(minZ, maxZ, t));
            spawnParticle(level, maxX, maxY, lerp(minZ, maxZ, t));
        }
    }

    private double lerp(double min, double max, double t) {
        return min + (max - min) * t;
    }

    private void spawnParticle(ServerLevel level, double x, double y, double z) {
        // A count of 1 with zero spread and zero speed places each particle exactly at the given
        // point.
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private String dimensionId(ServerLevel level) {
        return level.dimension().identifier().toString();
    }

    private ServerLevel level(MinecraftServer server, String dimensionId) {
        // This is a linear scan over all levels and returns null when no dimension id matches.
        for (ServerLevel level : server.getAllLevels()) {
            if (dimensionId(level).equals(dimensionId)) {
                return level;
            }
        }
        return null;
    }

    private record DebugHighlight(String dimensionId, BlockPos pos, int expiresAtTick) {
    }
}
