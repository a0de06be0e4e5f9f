/*
 * Describes MagicTransformNode, which takes several input nodes instead of one. Its inputs are
 * registered through the general addField with a list of node aliases, not through an input-node
 * helper. That list's bag carries labels for adding and selecting entries plus a numeric range.
 * The remaining fields cover the prompt, SQL text, declared result columns, request settings and
 * an API key, each with only a display name.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.core.graph.node.NodeAliasIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptorIntrospection
import ai.garrovio.graph.nodes.MagicTransformNode
import ai.garrovio.graph.nodes.builders.MagicTransformNodeBuilder
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptorIntrospection
import ai.garrovio.graph.nodes.gptDescribers.MagicTransformNodeGPTDescriber
import ai.garrovio.graph.types.PromptTypeIntrospection
import ai.garrovio.graph.types.SQLTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers MagicTransformNode fields with display names; every field added here is listed in properties.
 */
object MagicTransformNodeIntrospection : NodeIntrospectionBase<MagicTransformNode>() {
    override val name = addNameField(MagicTransformNode::name)
    override val x = addXField(MagicTransformNode::x)
    override val y = addYField(MagicTransformNode::y)
    override val groupNodeId = addGroupNodeIdField(MagicTransformNode::groupNodeId)

    /**
     * Stores minValue 1 and maxValue 13 in the bag beside the add-button and placeholder text.
     * Nothing in this object checks the count itself, so any limit depends on whatever reads this
     * bag.
     */
    val inputNodes = addField(
        MagicTransformNode::inputNodes, ListTypeIntrospection(NodeAliasIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Node", Property.addControl to "Add node", Property.placeholder to "Select node", Property.minValue to 1, Property.maxValue to 13)
    )
    val prompt =
        addField(MagicTransformNode::prompt, PromptTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Prompt"))
    val complexSQL =
        addField(MagicTransformNode::complexSQL, SQLTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "SQL"))
    /**
     * Result columns are a list of FieldDeclarationIntrospection entries, so each column's shape
     * is defined by that introspection.
     */
    val resultFields = addField(
        MagicTransformNode::resultFields, ListTypeIntrospection(FieldDeclarationIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns")
    )
    /**
     * Unlike the same descriptor in MagicColumnNodeIntrospection, this one sets no group name, so
     * it is not tied to the settings group there.
     */
    val requestDescriptor = addField(
        MagicTransformNode::requestDescriptor, AINodeRequestConfigDescriptorIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Request settings")
    )
    val apiKey = addField(
        MagicTransformNode::apiKey, EnrichmentApiKeyDescriptorIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "API key")
    )

    /**
     * Ten entries in declaration order, placed after every field so that each reference is already
     * initialized.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNodes, prompt, complexSQL, resultFields, requestDescriptor, apiKey
    )

    override fun createNode(nodeId: NodeId) = MagicTransformNode(nodeId)
    override fun createBuilder(value: MagicTransformNode) = MagicTransformNodeBuilder(value)
    override fun createGPTDescriber(value: MagicTransformNode) = MagicTransformNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Magic transform")) }
}
