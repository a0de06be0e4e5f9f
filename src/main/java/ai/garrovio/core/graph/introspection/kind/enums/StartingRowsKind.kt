package ai.garrovio.core.graph.introspection.kind.enums

/** Where a window frame starts. */
enum class StartingRowsKind : HashedKind { ALL_PRECEDING, PRECEDING, FOLLOWING }
