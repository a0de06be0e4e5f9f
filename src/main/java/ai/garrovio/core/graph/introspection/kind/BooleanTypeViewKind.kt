package ai.garrovio.core.graph.introspection.kind

/** How the UI shows a boolean property. */
enum class BooleanTypeViewKind { Segment }
