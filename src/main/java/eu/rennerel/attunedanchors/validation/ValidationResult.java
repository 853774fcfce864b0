/*
 * Outcome of one structure check. Valid results carry ACTIVE status, the matched structure and
 * rotation, and no failed position. Invalid results carry no structure and rotation 0. The
 * three-argument invalid form also records the relative position of the check that failed.
 */
package eu.rennerel.attunedanchors.validation;

import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.structure.AnchorStructure;

import java.util.Optional;

public record ValidationResult(
		boolean valid,
		AnchorStatus status,
		String message,
		Optional<AnchorStructure> matchedStructure,
		int rotation,
		Optional<RelativePos> failedPos
) {
	public static ValidationResult valid(AnchorStructure structure, int rotation) {
		return new ValidationResult(true, AnchorStatus.ACTIVE, "valid", Optional.of(structure), rotation, Optional.empty());
	}

	public static ValidationResult invalid(AnchorStatus status, String message) {
		return new ValidationResult(false, status, message, Optional.empty(), 0, Optional.empty());
	}

	public static ValidationResult invalid(AnchorStatus status, String message, RelativePos failedPos) {
		return new ValidationResult(false, status, message, Optional.empty(), 0, Optional.of(failedPos));
	}
}
