// Stand-in for Minecraft's BarrelBlockEntity: a barrel's 27 slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class BarrelBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public BarrelBlockEntity(BlockPos pos) {
        super(pos);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Only stores the stack; Minecraft's barrel also caps its count and marks itself changed.
        items[slot] = stack;
    }
}
