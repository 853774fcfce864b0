/*
 * Integer offset from an anchor origin that can be turned in quarter steps around the vertical
 * axis, with y left unchanged.
 */
package eu.rennerel.attunedanchors.model;

public record RelativePos(int x, int y, int z) {
    public RelativePos rotateClockwise(int quarterTurns) {
        // floorMod maps negative and large turn counts into 0 to 3: -1 becomes 3 and 5 becomes 1.
        // One turn maps (1,0,0) to (0,0,1).
        int normalized = Math.floorMod(quarterTurns, 4);
        return switch (normalized) {
            case 1 -> new RelativePos(-z, y, x);
            case 2 -> new RelativePos(-x, y, -z);
            case 3 -> new RelativePos(z, y, -x);
            default -> this;
        };
    }
}
