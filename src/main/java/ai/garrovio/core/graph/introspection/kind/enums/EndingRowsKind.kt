package ai.garrovio.core.graph.introspection.kind.enums

/** Where a window frame ends. */
enum class EndingRowsKind { PRECEDING, CURRENT_ROW, FOLLOWING }
