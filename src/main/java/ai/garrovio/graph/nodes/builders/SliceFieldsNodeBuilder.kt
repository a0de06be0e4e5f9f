/*
 * Edits a SliceFieldsNode through delegated properties and builds its successor. newInstance
 * copies name, position and group, maps ids through the NodeIdSupplier and raises the version by
 * one. reorderProjectedFields and savedFieldsByProjected compute new lists from the builder's
 * state without assigning them, so callers must store the results themselves.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.nodes.introspection.SliceFieldsNodeIntrospection
import ai.garrovio.graph.types.ProjectedField
import ai.garrovio.graph.types.SavedProjectedField

@ElementBuilderMarker
class SliceFieldsNodeBuilder(node: SliceFieldsNode) :
    FollowUpNodeBuilder<SliceFieldsNode>(node, SliceFieldsNodeIntrospection) {

    var projectedFieldsSlice: List<ProjectedField> by TPropertyDelegate()
    var savedProjectedFields: List<SavedProjectedField> by TPropertyDelegate()

    override fun newInstance(nodeIdSupplier: NodeIdSupplier): SliceFieldsNode =
        SliceFieldsNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            projectedFieldsSlice = projectedFieldsSlice,
            savedProjectedFields = savedProjectedFields
        )

    /**
     * init runs with this builder as receiver, so it can read the current projectedFieldsSlice; a
     * mutable copy of its result is reordered and returned.
     */
    fun reorderProjectedFields(
        position: Int,
        offset: Int,
        init: SliceFieldsNodeBuilder.() -> List<ProjectedField>
    ): List<ProjectedField> {
        val newProjectedFieldsSlice = init().toMutableList()
        // The target index applies after removeAt has shortened the list: with [a, b, c, d],
        // position 1 and offset 2, b is removed to give [a, c, d] and reinserted at 3, giving [a,
        // c, d, b]; indices outside the list throw IndexOutOfBoundsException.
        newProjectedFieldsSlice.add(position + offset, newProjectedFieldsSlice.removeAt(position))

        return newProjectedFieldsSlice
    }

    // For each projected field, the last saved entry that refers to it
    fun savedFieldsByProjected(): List<SavedProjectedField> {
        // Results follow the order of projectedFieldsSlice, projected fields with no matching
        // saved entry are left out, and matching uses equality on field.
        val newSavedFields = mutableListOf<SavedProjectedField>()

        projectedFieldsSlice.forEach { projected ->
            savedProjectedFields.lastOrNull { saved ->
                saved.field == projected
            }?.also {
                newSavedFields.add(it)
            }
        }
        return newSavedFields
    }
}
