/*
 * Re-checks a stored waypoint against the world and can write the result back. It rebuilds the
 * record's structure at its saved rotation and snapshots the world around the record's
 * coordinates, then runs StructureValidator on them. An unloaded chunk changes nothing. A layout
 * with no recognizable parts left is removed from the store. A change in active flag or status
 * updates the candles and stores a revalidated record.
 */
package eu.rennerel.attunedanchors.validation;

import eu.rennerel.attunedanchors.model.AnchorStatus;
import eu.rennerel.attunedanchors.model.WaypointRecord;
import eu.rennerel.attunedanchors.storage.AnchorStore;
import eu.rennerel.attunedanchors.structure.AnchorStructure;
import eu.rennerel.attunedanchors.structure.AnchorStructures;
import eu.rennerel.attunedanchors.world.AnchorBuilder;
import eu.rennerel.attunedanchors.world.StructureWorldAdapter;

import java.time.Instant;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class AnchorValidationService {
	private final AnchorStore store;
	private final AnchorBuilder builder;
	private final StructureValidator validator;

	public AnchorValidationService(AnchorStore store, AnchorBuilder builder, StructureValidator validator) {
		this.store = store;
		this.builder = builder;
		this.validator = validator;
	}

	public boolean validateRecord(ServerLevel level, WaypointRecord record, boolean updateStore) {
		BlockPos origin = new BlockPos(record.x(), record.y(), record.z());
		// Only the record's saved rotation is checked here, unlike
		// StructureValidator.validateType, which tries all four.
		AnchorStructure structure = AnchorStructures.forType(record.type()).rotateClockwise(record.rotation());
		ValidationSnapshot snapshot = StructureWorldAdapter.snapshot(level, origin, structure, record.candleRequirements());
		ValidationResult result = validator.validate(structure, snapshot, record.rotation());

		// Leaves the store and candles untouched, so the record keeps its last state until its
		// chunk is loaded.
		if (result.status() == AnchorStatus.CHUNK_UNLOADED) {
			return false;
		}
		// Removal happens only when updateStore is set. The method then returns whatever
		// store.remove reports rather than the changed flag.
		if (updateStore && !result.valid() && !validator.hasRecognizableParts(structure, snapshot)) {
			return store.remove(record);
		}

		// Either difference counts. For example, an inactive anchor whose failure moves from a
		// missing frame to a missing candle is still "changed" and gets a new stored status.
		boolean changed = record.active() != result.valid() || record.status() != result.status();
		if (updateStore && changed) {
			// A newly valid anchor gets lit candles only if the record is enabled. An invalid one
			// always has its candles put out.
			if (result.valid()) {
				builder.setCandlesLit(level, record, record.enabled());
				store.upsert(store.withValidation(record, true, result.status(), Instant.now()));
			} else {
				builder.setCandlesLit(level, record, false);
				store.upsert(store.withValidation(record, false, result.status(), Instant.now()));
			}
		}
		// Computed even when updateStore is false, so callers can learn whether a write would
		// happen without making it.
		return changed;
	}
}
