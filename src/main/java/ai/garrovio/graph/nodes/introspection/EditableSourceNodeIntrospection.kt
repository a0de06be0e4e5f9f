/*
 * Describes the manually edited table node type. Unlike every other node object here, it has no
 * input node field. Beyond the shared fields it binds column and row counts, a schema list of
 * field declarations and a data list of rows. The properties list collects these after
 * initialization, the factories build a node, builder and GPT describer, and the lazily built
 * uiProperties bag labels the node type.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.graph.nodes.builders.EditableSourceNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.EditableSourceNodeGPTDescriber
import ai.garrovio.graph.types.RowTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers EditableSourceNode fields with display names; every field added here is listed in properties.
 */
object EditableSourceNodeIntrospection : NodeIntrospectionBase<EditableSourceNode>() {
    override val name = addNameField(EditableSourceNode::name)
    override val x = addXField(EditableSourceNode::x)
    override val y = addYField(EditableSourceNode::y)
    override val groupNodeId = addGroupNodeIdField(EditableSourceNode::groupNodeId)

    /**
     * The minValue of 1 is only recorded in the bag, next to the display name; nothing in this
     * object checks it, so a count of 0 is not rejected here. The rows field below carries the
     * same bound.
     */
    val columns = addField(
        EditableSourceNode::columns, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns", Property.minValue to 1)
    )
    val rows = addField(
        EditableSourceNode::rows, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Rows", Property.minValue to 1)
    )
    /**
     * schema and data are independent lists, and nothing in this object ties their lengths to the
     * columns and rows counts.
     */
    val schema = addField(
        EditableSourceNode::schema, ListTypeIntrospection(FieldDeclarationIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Schema")
    )
    /**
     * Each element is described by RowTypeIntrospection, wrapped in ListTypeIntrospection to form
     * the list.
     */
    val data = addField(
        EditableSourceNode::data, ListTypeIntrospection(RowTypeIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Data")
    )

    /**
     * Eight entries and no inputNode. The list must follow the vals it references because object
     * initialization runs top-down.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, columns, rows, schema, data
    )

    override fun createNode(nodeId: NodeId) = EditableSourceNode(nodeId)
    override fun createBuilder(value: EditableSourceNode) = EditableSourceNodeBuilder(value)
    override fun createGPTDescriber(value: EditableSourceNode) = EditableSourceNodeGPTDescriber(value)

    /**
     * The lazy delegate builds this label once, on first read.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Manual table")) }
}
