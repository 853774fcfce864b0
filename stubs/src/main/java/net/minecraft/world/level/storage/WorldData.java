// Stand-in for Minecraft's WorldData: the world's saved settings (its name here).
package net.minecraft.world.level.storage;

public record WorldData(String levelName) {
    public String getLevelName() {
        return levelName;
    }
}
