package ai.garrovio.types.identifiers

/** Which kind of node set the connection of a flow. */
enum class ConnectionSource { SourceNode, DestinationNode }
