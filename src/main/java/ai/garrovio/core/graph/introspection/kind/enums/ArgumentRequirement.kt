package ai.garrovio.core.graph.introspection.kind.enums

/** How many column arguments a window function takes. */
enum class ArgumentRequirement : HashedKind { OneArgumentRequired, ZeroArgumentsRequired }
