/*
 * Static registry of structures by anchor type, starting from the loader's defaults until
 * loadConfigured swaps in the loader's result. all returns a copy of the values, and forType gives
 * null for a type the map lacks.
 */
package eu.rennerel.attunedanchors.structure;

import eu.rennerel.attunedanchors.model.AnchorType;

import java.util.List;
import java.util.Map;

public final class AnchorStructures {
	private static Map<AnchorType, AnchorStructure> structures = builtIn();

	private AnchorStructures() {
	}

	public static void loadConfigured() {
		structures = StructureDefinitionLoader.loadOrDefaults();
	}

	public static List<AnchorStructure> all() {
		return List.copyOf(structures.values());
	}

	public static AnchorStructure forType(AnchorType type) {
		return structures.get(type);
	}

	static Map<AnchorType, AnchorStructure> builtIn() {
		return StructureDefinitionLoader.defaultStructures();
	}
}
