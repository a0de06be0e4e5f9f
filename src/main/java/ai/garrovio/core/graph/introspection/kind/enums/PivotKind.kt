/*
 * Names how a pivot lays out values: as columns or as rows.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class PivotKind : HashedKind { ValuesAreColumns, ValuesAreRows }
