/*
 * Returns the node's name string, readable through indexing syntax on this singleton object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EditableSourceNode

internal object EditableSourceNodeNameGetter {
    operator fun get(receiver: EditableSourceNode): String = receiver.name
}
