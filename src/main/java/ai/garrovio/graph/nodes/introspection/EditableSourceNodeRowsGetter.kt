/*
 * Returns the node's rows value, readable as EditableSourceNodeRowsGetter[node] through the get
 * operator.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EditableSourceNode

internal object EditableSourceNodeRowsGetter {
    operator fun get(receiver: EditableSourceNode): Int = receiver.rows
}
