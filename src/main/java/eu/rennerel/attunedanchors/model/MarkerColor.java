/*
 * Fixed palette of marker colors, each with a lowercase id and an opaque ARGB value. next cycles
 * through them in declaration order and wraps from BLACK back to GOLD. byId matches ids ignoring
 * case and returns GOLD for unknown or null ids, since equalsIgnoreCase(null) is false.
 */
package eu.rennerel.attunedanchors.model;

import java.util.Arrays;

public enum MarkerColor {
    GOLD("gold", 0xE6D38A),
    WHITE("white", 0xFFFFFF),
    RED("red", 0xFF6B6B),
    GREEN("green", 0x63E6BE),
    BLUE("blue", 0x74C0FC),
    PURPLE("purple", 0xD0BFFF),
    ORANGE("orange", 0xFFB86B),
    CYAN("cyan", 0x66E6FF),
    LIME("lime", 0xA9E34B),
    YELLOW("yellow", 0xFFF176),
    PINK("pink", 0xFFA8D8),
    MAGENTA("magenta", 0xFF78F0),
    GRAY("gray", 0xADB5BD),
    BLACK("black", 0x343A40);

    private final String id;
    private final int argb;

    MarkerColor(String id, int rgb) {
        this.id = id;
        // OR-ing in 0xFF000000 sets full alpha, so 0xE6D38A becomes 0xFFE6D38A.
        this.argb = 0xFF000000 | rgb;
    }

    public String id() {
        return id;
    }

    public int argb() {
        return argb;
    }

    public MarkerColor next() {
        MarkerColor[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public static MarkerColor byId(String id) {
        return Arrays.stream(values())
            .filter(color -> color.id.equalsIgnoreCase(id))
            .findFirst()
            .orElse(GOLD);
    }
}
