// Stand-in for Minecraft's EntityHitResult: the entity a player's click hit.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/**
 * Keeps only the entity; Minecraft's also carries a hit location.
 */
public record EntityHitResult(Entity entity) {
}
