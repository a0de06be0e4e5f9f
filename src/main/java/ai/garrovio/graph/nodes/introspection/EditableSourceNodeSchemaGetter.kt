/*
 * Returns the node's schema list, readable through indexing syntax on this singleton object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EditableSourceNode

internal object EditableSourceNodeSchemaGetter {
    operator fun get(receiver: EditableSourceNode): List<*> = receiver.schema
}
