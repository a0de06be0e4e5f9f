package ai.garrovio.core.graph.introspection.kind.enums

enum class PivotKind { ValuesAreColumns, ValuesAreRows }
