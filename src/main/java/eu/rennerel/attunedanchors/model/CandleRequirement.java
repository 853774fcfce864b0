/*
 * A block expected at an offset, with its block id, a minimum count and whether it must be lit.
 */
package eu.rennerel.attunedanchors.model;

public record CandleRequirement(
    RelativePos relativePos,
    String blockId,
    int minCount,
    boolean mustBeLit
) {
}
