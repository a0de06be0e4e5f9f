package ai.garrovio.core.graph.introspection.kind.enums

enum class LogicOperation { AND, OR }
