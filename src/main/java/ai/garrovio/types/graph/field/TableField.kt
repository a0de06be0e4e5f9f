package ai.garrovio.types.graph.field

import ai.garrovio.types.identifiers.NodeId

/** A field of the table that the node [nodeId] provides. */
data class TableField(val nodeId: NodeId, val field: CompiledField)
