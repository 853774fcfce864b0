/*
 * Lists the two anchor kinds, each with a display label, the id of the block that marks its
 * origin, and a radius. LOCAL's radius of 256 matches the default localRadius in the config, while
 * GLOBAL carries -1.
 */
package eu.rennerel.attunedanchors.model;

public enum AnchorType {
    LOCAL("Local Anchor", "minecraft:iron_block", 256),
    GLOBAL("Global Anchor", "minecraft:diamond_block", -1);

    private final String displayName;
    private final String originBlockId;
    private final int radius;

    AnchorType(String displayName, String originBlockId, int radius) {
        this.displayName = displayName;
        this.originBlockId = originBlockId;
        this.radius = radius;
    }

    public String displayName() {
        return displayName;
    }

    public String originBlockId() {
        return originBlockId;
    }

    public int radius() {
        return radius;
    }
}
