/*
 * One item frame seen near an anchor, with its glow flag and held item id.
 */
package eu.rennerel.attunedanchors.validation;

import eu.rennerel.attunedanchors.model.RelativePos;

public record FrameSnapshot(RelativePos relativePos, boolean glowing, String itemId) {
}
