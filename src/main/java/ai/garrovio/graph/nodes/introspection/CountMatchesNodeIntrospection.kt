/*
 * Describes the count-matches node type. After the shared fields and the input node, it binds the
 * column to process, a pattern, the name of the new column and an ignore-case flag, each with a
 * display name. The properties list is built after all of them in initialization order, and the
 * factories return new node, builder and GPT describer objects.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.nodes.CountMatchesNode
import ai.garrovio.graph.nodes.builders.CountMatchesNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.CountMatchesNodeGPTDescriber
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers CountMatchesNode fields with display names; every field added here is listed in properties.
 */
object CountMatchesNodeIntrospection : NodeIntrospectionBase<CountMatchesNode>() {
    override val name = addNameField(CountMatchesNode::name)
    override val x = addXField(CountMatchesNode::x)
    override val y = addYField(CountMatchesNode::y)
    override val groupNodeId = addGroupNodeIdField(CountMatchesNode::groupNodeId)

    val inputNode = addInputNodeField(CountMatchesNode::inputNode)
    val columnToProcess = addField(
        CountMatchesNode::columnToProcess, ColumnReferenceExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Column")
    )
    /**
     * ExtractNode.pattern also uses PatternTypeIntrospection, so both nodes describe their pattern
     * through the same type introspection.
     */
    val pattern =
        addField(CountMatchesNode::pattern, PatternTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Pattern"))
    val columnName =
        addField(CountMatchesNode::columnName, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "New column name"))
    /**
     * This is the only BooleanTypeIntrospection field here; its bag holds just a display name,
     * with no group or default entry.
     */
    val ignoreCase =
        addField(CountMatchesNode::ignoreCase, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Ignore case"))

    /**
     * Nine entries: the four shared fields, inputNode, then the four node fields in declaration
     * order. The list has to remain after the vals it reads, because object vals initialize
     * top-down.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, columnToProcess, pattern, columnName, ignoreCase
    )

    override fun createNode(nodeId: NodeId) = CountMatchesNode(nodeId)
    override fun createBuilder(value: CountMatchesNode) = CountMatchesNodeBuilder(value)
    override fun createGPTDescriber(value: CountMatchesNode) = CountMatchesNodeGPTDescriber(value)

    /**
     * The lazy delegate defers this node-type label until first access and computes it once.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Count matches")) }
}
