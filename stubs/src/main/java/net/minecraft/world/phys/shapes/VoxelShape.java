// Stand-in for Minecraft's VoxelShape: here only whether a block's collision shape is empty.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean empty) {
    /**
     * Fixed flag here; Minecraft computes emptiness from the shape's voxels.
     */
    public boolean isEmpty() {
        return empty;
    }
}
