/*
 * Describes SliceFieldsNode, which keeps a chosen subset of its input's columns. It holds two
 * lists: the current selection, as projected fields, and a separate list of saved projected fields
 * with its own element type. The fields are registered on first use of this singleton and then
 * listed in `properties`. The create methods return a new node for an id, or a builder or
 * describer around a given node.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.nodes.builders.SliceFieldsNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.SliceFieldsNodeGPTDescriber
import ai.garrovio.graph.types.ProjectedFieldIntrospection
import ai.garrovio.graph.types.SavedProjectedFieldIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers SliceFieldsNode fields with display names; every field added here is listed in properties.
 */
object SliceFieldsNodeIntrospection : NodeIntrospectionBase<SliceFieldsNode>() {
    override val name = addNameField(SliceFieldsNode::name)
    override val x = addXField(SliceFieldsNode::x)
    override val y = addYField(SliceFieldsNode::y)
    override val groupNodeId = addGroupNodeIdField(SliceFieldsNode::groupNodeId)

    val inputNode = addInputNodeField(SliceFieldsNode::inputNode)
    /**
     * Besides its display name, this bag stores a search placeholder and the text for an
     * all-columns choice. These are display settings only; no selection logic lives here.
     */
    val projectedFieldsSlice = addField(
        SliceFieldsNode::projectedFieldsSlice, ListTypeIntrospection(ProjectedFieldIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns", Property.placeholder to "Find column", Property.extendSelectorAllSelectText to "All columns")
    )
    /**
     * Saved entries use SavedProjectedFieldIntrospection, not ProjectedFieldIntrospection, so the
     * two lists can differ in shape.
     */
    val savedProjectedFields = addField(
        SliceFieldsNode::savedProjectedFields, ListTypeIntrospection(SavedProjectedFieldIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Saved columns")
    )

    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, projectedFieldsSlice, savedProjectedFields
    )

    override fun createNode(nodeId: NodeId) = SliceFieldsNode(nodeId)
    override fun createBuilder(value: SliceFieldsNode) = SliceFieldsNodeBuilder(value)
    override fun createGPTDescriber(value: SliceFieldsNode) = SliceFieldsNodeGPTDescriber(value)

    /**
     * The display label differs from the class name; it is built lazily once and reused.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Select columns")) }
}
