package ai.garrovio.core.graph.introspection.kind.enums

/** Where a window frame ends. */
enum class EndingRowsKind : HashedKind { PRECEDING, CURRENT_ROW, FOLLOWING }
