package ai.garrovio.core.graph.introspection.kind

/** Whether an introspected value is a node or a nested type. */
enum class TypeKindEnum { Type, Node }
