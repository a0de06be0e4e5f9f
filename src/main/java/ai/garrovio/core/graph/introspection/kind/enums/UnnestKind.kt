package ai.garrovio.core.graph.introspection.kind.enums

/** What an unnest node expands: top-level fields, nested objects only, or a JSON path. */
enum class UnnestKind : HashedKind { TopLevel, ObjectsOnly, JsonPath }
