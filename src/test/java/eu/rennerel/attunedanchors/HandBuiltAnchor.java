/*
 * Turns fixed relative offsets into console lines that build the default local anchor around an
 * origin. Each block entry becomes a setblock line and each frame entry becomes a frame line
 * holding an ender pearl. Blocks come first, so the frames are hung after the wall they rest on
 * exists.
 */
package eu.rennerel.attunedanchors;

import java.util.ArrayList;
import java.util.List;

// Console lines that build the default local anchor by hand around an origin, written out block by block
// (not from the mod's own structure code), with its four item frames holding ender pearls.
final class HandBuiltAnchor {
    /**
     * Each entry is "dx dy dz block", with the block id lacking its namespace; block states may
     * follow in brackets without spaces, so split(" ") yields exactly four parts.
     */
    private static final String[] BLOCKS = {
            "-2 -1 -2 polished_diorite", "2 -1 -2 polished_diorite", "-2 -1 2 polished_diorite", "2 -1 2 polished_diorite",
            "-2 -1 -1 barrel", "-2 -1 0 barrel", "-2 -1 1 barrel", "2 -1 -1 barrel", "2 -1 0 barrel", "2 -1 1 barrel",
            "-1 -1 -2 barrel", "0 -1 -2 barrel", "1 -1 -2 barrel", "-1 -1 2 barrel", "0 -1 2 barrel", "1 -1 2 barrel",
            "0 0 0 iron_block",
            "0 0 -1 polished_diorite_stairs[facing=south]", "0 0 1 polished_diorite_stairs[facing=north]",
            "-1 0 0 polished_diorite_stairs[facing=east]", "1 0 0 polished_diorite_stairs[facing=west]",
            "-1 0 -1 quartz_stairs[facing=south,shape=outer_left]", "1 0 -1 quartz_stairs[facing=south,shape=outer_right]",
            "-1 0 1 quartz_stairs[facing=north,shape=outer_right]", "1 0 1 quartz_stairs[facing=north,shape=outer_left]",
            "0 1 0 quartz_pillar", "0 1 -1 pale_oak_shelf[facing=north]", "-1 1 0 pale_oak_shelf[facing=west]",
            "1 1 0 pale_oak_shelf[facing=east]", "0 1 1 pale_oak_shelf[facing=south]",
            "0 2 0 quartz_pillar", "0 3 0 diorite_wall", "0 4 0 diorite_wall"
    };
    /**
     * Each entry is "dx dy dz facing", where facing is the direction the frame looks, all at
     * height 4 around the wall top.
     */
    private static final String[] FRAMES = {"0 4 -1 north", "-1 4 0 west", "1 4 0 east", "0 4 1 south"};

    private HandBuiltAnchor() {
    }

    /**
     * For origin 20 64 0, "-2 -1 -2 polished_diorite" becomes "setblock 18 63 -2
     * minecraft:polished_diorite".
     */
    static List<String> lines(int x, int y, int z) {
        ArrayList<String> lines = new ArrayList<>();
        for (String block : BLOCKS) {
            String[] parts = block.split(" ");
            lines.add("setblock " + at(parts, x, y, z) + " minecraft:" + parts[3]);
        }
        for (String frame : FRAMES) {
            String[] parts = frame.split(" ");
            lines.add("frame " + at(parts, x, y, z) + " " + parts[3] + " minecraft:ender_pearl");
        }
        return lines;
    }

    /**
     * Adds the first three parts to the origin; a non-numeric offset would throw
     * NumberFormatException.
     */
    private static String at(String[] parts, int x, int y, int z) {
        return (x + Integer.parseInt(parts[0])) + " " + (y + Integer.parseInt(parts[1])) + " " + (z + Integer.parseInt(parts[2]));
    }
}
