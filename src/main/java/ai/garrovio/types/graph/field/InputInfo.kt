package ai.garrovio.types.graph.field

import ai.garrovio.types.identifiers.NodeId

/** An input table of a SQL node: the node, its alias in the SQL and its columns in order. */
data class InputInfo(val nodeId: NodeId, val nodeAlias: String, val fields: List<CompiledField>)
