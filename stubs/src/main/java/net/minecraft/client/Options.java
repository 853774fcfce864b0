// Stand-in for Minecraft's Options: the client settings the mod reads.
package net.minecraft.client;

public final class Options {
    public boolean hideGui;
}
