package ai.garrovio.core.graph.introspection.kind.enums

/** Where null and other special values go when sorting. */
enum class SpecialValuesLocation : HashedKind { LAST }
