/*
 * Returns the node's x value, readable as EditableSourceNodeXGetter[node] through the get
 * operator.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EditableSourceNode

internal object EditableSourceNodeXGetter {
    operator fun get(receiver: EditableSourceNode): Int = receiver.x
}
