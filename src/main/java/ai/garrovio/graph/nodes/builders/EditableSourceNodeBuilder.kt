package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.node.NodeBuilder
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.graph.nodes.introspection.EditableSourceNodeIntrospection
import ai.garrovio.graph.types.RowType

/**
 * Builder class for an [EditableSourceNode].
 *
 * @param node The EditableSourceNode that will be modified
 * @property columns Number of columns
 * @property rows Number of rows
 * @property schema Schema definition of the columns
 * @property data The editable data
 * @constructor Returns a new [EditableSourceNodeBuilder] from its introspection metadata
 */
@ElementBuilderMarker
class EditableSourceNodeBuilder(node: EditableSourceNode) : NodeBuilder<EditableSourceNode>(node, EditableSourceNodeIntrospection) {
    /**
     * newInstance reads these values with getValue and a string key spelled like each property,
     * not through the properties themselves, so a rename must keep the two in step. columns and
     * rows pass through Number.toInt(), so any numeric value is accepted; a Double of 3.7 becomes
     * 3.
     */
    var columns                                 : Int                                       by TPropertyDelegate()
    var rows                                    : Int                                       by TPropertyDelegate()
    /**
     * The casts to List cannot check element types, which are erased at runtime, so a wrong
     * element type fails only when an element is used later.
     */
    var schema                                  : List<FieldDeclaration>                    by TPropertyDelegate()
    var data                                    : List<RowType>                             by TPropertyDelegate()

    /**
     * Builds a new [EditableSourceNode] instance based on the previously applied modification on the introspection metadata.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier) = EditableSourceNode(
        id              = nodeIdSupplier.getNodeId(baseElement),
        version         = baseElement.version + 1,
        name            = getValue("name") as String,
        x               = (getValue("x") as Number).toInt(),
        y               = (getValue("y") as Number).toInt(),
        groupNodeId     = nodeIdSupplier.getRefNodeId(groupNodeId),
        columns         = (getValue("columns") as Number).toInt(),
        rows            = (getValue("rows") as Number).toInt(),
        schema          = getValue("schema") as List<FieldDeclaration>,
        data            = getValue("data") as List<RowType>
    )
}
