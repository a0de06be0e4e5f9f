/*
 * Returns the node's groupNodeId through indexing syntax, passing null through whenever the node
 * holds none.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.types.identifiers.NodeId

internal object EditableSourceNodeGroupNodeIdGetter {
    operator fun get(receiver: EditableSourceNode): NodeId? = receiver.groupNodeId
}
