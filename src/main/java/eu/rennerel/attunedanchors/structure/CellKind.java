/*
 * Lists the six kinds that a StructureCell's kind field can take.
 */
package eu.rennerel.attunedanchors.structure;

public enum CellKind {
	REQUIRED_BLOCK,
	REQUIRED_SUPPORT,
	REQUIRED_AIR,
	DECORATION_POCKET,
	REQUIRED_BARREL,
	REQUIRED_CANDLE
}
