/*
 * Returns the node's data list, readable through indexing syntax on this singleton object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EditableSourceNode

internal object EditableSourceNodeDataGetter {
    operator fun get(receiver: EditableSourceNode): List<*> = receiver.data
}
