package ai.garrovio.core.graph.introspection.field

/** How a node changed a field of its output, relative to its input. */
enum class FieldModificationStatus { Added, Changed, Deleted, Loading, Replaced, Unaltered, Used }
