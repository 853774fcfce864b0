// Stand-in for Minecraft's particle types: a particle named by its id.
package net.minecraft.core.particles;

public record ParticleOptions(String id) {
}
