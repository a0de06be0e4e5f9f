/*
 * Describes the extract node type. After the shared fields and the input node it binds a list of
 * columns to process, a pattern, an output column specification and an ignore-case flag, each with
 * a display name. The properties list collects them after initialization, and the factories create
 * the node, builder and GPT describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.ExtractNode
import ai.garrovio.graph.nodes.builders.ExtractNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.ExtractNodeGPTDescriber
import ai.garrovio.graph.types.ColumnToDivideIntrospection
import ai.garrovio.graph.types.ExtractOutputColumnsSpecsTypeIntrospection
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers ExtractNode fields with display names; every field added here is listed in properties.
 */
object ExtractNodeIntrospection : NodeIntrospectionBase<ExtractNode>() {
    override val name = addNameField(ExtractNode::name)
    override val x = addXField(ExtractNode::x)
    override val y = addYField(ExtractNode::y)
    override val groupNodeId = addGroupNodeIdField(ExtractNode::groupNodeId)

    val inputNode = addInputNodeField(ExtractNode::inputNode)
    /**
     * This field holds a list of ColumnToDivideIntrospection elements, whereas CountMatchesNode
     * takes a single column reference.
     */
    val columnsToProcess = addField(
        ExtractNode::columnsToProcess, ListTypeIntrospection(ColumnToDivideIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns")
    )
    val pattern =
        addField(ExtractNode::pattern, PatternTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Pattern"))
    /**
     * One value of ExtractOutputColumnsSpecsTypeIntrospection describes all output columns
     * together, rather than a list of separate entries.
     */
    val outputColumnsSpecs = addField(
        ExtractNode::outputColumnsSpecs, ExtractOutputColumnsSpecsTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output columns")
    )
    val ignoreCase =
        addField(ExtractNode::ignoreCase, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Ignore case"))

    /**
     * Nine entries: the shared fields, inputNode and four node fields. The list must follow the
     * vals it reads, because object initialization runs top-down.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, columnsToProcess, pattern, outputColumnsSpecs, ignoreCase
    )

    override fun createNode(nodeId: NodeId) = ExtractNode(nodeId)
    override fun createBuilder(value: ExtractNode) = ExtractNodeBuilder(value)
    override fun createGPTDescriber(value: ExtractNode) = ExtractNodeGPTDescriber(value)

    /**
     * The lazy delegate builds this label once, when it is first read.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Extract")) }
}
