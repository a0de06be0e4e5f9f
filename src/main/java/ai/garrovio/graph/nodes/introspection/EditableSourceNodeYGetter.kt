/*
 * Returns the node's y value, readable as EditableSourceNodeYGetter[node] through the get
 * operator.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EditableSourceNode

internal object EditableSourceNodeYGetter {
    operator fun get(receiver: EditableSourceNode): Int = receiver.y
}
