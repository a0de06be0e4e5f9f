/*
 * Returns the node's columns value, readable as EditableSourceNodeColumnsGetter[node] through the
 * get operator.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EditableSourceNode

internal object EditableSourceNodeColumnsGetter {
    operator fun get(receiver: EditableSourceNode): Int = receiver.columns
}
