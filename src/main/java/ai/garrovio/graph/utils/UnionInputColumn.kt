/*
 * Ties a column name to its node id with a checked flag.
 */
package ai.garrovio.graph.utils

import ai.garrovio.types.identifiers.NodeId

class UnionInputColumn(
    val nodeId: NodeId,
    val name: String,
    val isChecked: Boolean,
)
