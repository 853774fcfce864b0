// Stand-in for Minecraft's ItemFrame: hangs in a block facing a direction and holds one item.
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private final BlockPos pos;
    private final Direction direction;
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        super(level, UUID.randomUUID());
        this.pos = pos;
        this.direction = direction;
        // The frame lies flat against the block behind it.
        setPos(pos.getX() + 0.5 - 0.46875 * direction.getStepX(), pos.getY() + 0.5 - 0.46875 * direction.getStepY(), pos.getZ() + 0.5 - 0.46875 * direction.getStepZ());
    }

    public BlockPos getPos() {
        return pos;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item, boolean update) {
        this.item = item;
    }
}
