/*
 * Describes StandardizeNode to the introspection framework by pairing each node property with a
 * field kind and a display name. The base class's helpers supply the name, position, group and
 * input fields, and sourceColumn, dictionary and clusteringOption are added here with their own
 * kinds. The properties list fixes the order of all fields, and the three factory methods build a
 * node from an id, or a builder or GPT describer around an existing node.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.enums.introspection.ClusteringOptionIntrospection
import ai.garrovio.graph.nodes.StandardizeNode
import ai.garrovio.graph.nodes.builders.StandardizeNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.StandardizeNodeGPTDescriber
import ai.garrovio.graph.types.StandardizedEntryTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

object StandardizeNodeIntrospection : NodeIntrospectionBase<StandardizeNode>() {
    override val name = addNameField(StandardizeNode::name)
    override val x = addXField(StandardizeNode::x)
    override val y = addYField(StandardizeNode::y)

    override val groupNodeId = addGroupNodeIdField(StandardizeNode::groupNodeId)

    val inputNode = addInputNodeField(StandardizeNode::inputNode)

    /**
     * The column is introspected as a column reference expression and labelled "Standardize table
     * by".
     */
    val sourceColumn = addField(
        property = StandardizeNode::sourceColumn,
        fieldKind = ColumnReferenceExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Standardize table by")
    )

    /**
     * Each list element is introspected as a standardized entry.
     */
    val dictionary = addField(
        property = StandardizeNode::dictionary,
        fieldKind = ListTypeIntrospection(StandardizedEntryTypeIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Dictionary")
    )

    val clusteringOption = addField(
        property = StandardizeNode::clusteringOption,
        fieldKind = ClusteringOptionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Clustering option")
    )

    /**
     * Holds all eight fields declared above, in declaration order; a new field must also be added
     * here to appear in properties.
     */
    override val properties = listOf(
        name,
        x,
        y,
        groupNodeId,
        inputNode,
        sourceColumn,
        dictionary,
        clusteringOption,
    )

    override fun createNode(nodeId: NodeId) = StandardizeNode(nodeId)
    override fun createBuilder(value: StandardizeNode) = StandardizeNodeBuilder(value)
    override fun createGPTDescriber(value: StandardizeNode) = StandardizeNodeGPTDescriber(value)

    /**
     * Built lazily on first access, so the map is created once and reused on later reads.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Standardize")) }
}
