// Stand-in for Minecraft's Level: a dimension's blocks, seen from either side.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.parse("minecraft:overworld"));

    public abstract boolean isClientSide();

    public abstract ResourceKey<Level> dimension();

    public abstract BlockState getBlockState(BlockPos pos);
}
