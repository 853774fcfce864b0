// Stand-in for Minecraft's ServerLevel: one void dimension, all chunks loaded; blocks in a map, barrels with
// containers, entities in a list, and the particles sent, recorded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    public final List<SentParticle> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    /**
     * Flags are ignored, neighbours are not updated, only barrels get a block entity, and true is
     * returned even when nothing changed, where the real method returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (!state.is(Blocks.BARREL)) {
            blockEntities.remove(pos);
        } else if (!blockEntities.containsKey(pos)) {
            blockEntities.put(pos, new BarrelBlockEntity(pos));
        }
        return true;
    }

    // No drops here: the block simply becomes air.
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        boolean hadBlock = !getBlockState(pos).isAir();
        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return hadBlock;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return entities.stream()
                .filter(type::isInstance)
                .filter(entity -> area.contains(entity.position()))
                .map(type::cast)
                .toList();
    }

    /**
     * All chunks count as loaded, here and in areEntitiesLoaded.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    /**
     * Nothing reaches players; the call is recorded and count returned, where the real method
     * returns how many players it reached.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticle(type, x, y, z, count));
        return count;
    }

    public record SentParticle(ParticleOptions type, double x, double y, double z, int count) {
    }
}
