/*
 * Exposes an APITableNode's fields to the introspection framework, the same way as the other node
 * introspections: each addField pairs a node property with a type introspection and display
 * attributes. The node has no inputNode field. Its array path comes as two JSON path fields plus a
 * boolean selector. properties gathers every field, and the factory methods create the node, its
 * builder and its GPT describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.core.graph.node.api.ExternalAPIInfoIntrospection
import ai.garrovio.expressions.parser.domain.json.JsonPathExpressionIntrospection
import ai.garrovio.graph.nodes.APITableNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.builders.APITableNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.APITableNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers APITableNode fields with display names; every field added here is listed in properties.
 */
object APITableNodeIntrospection : NodeIntrospectionBase<APITableNode>() {
    /**
     * Common fields that BaseNode.skipPathPropertyProcessing treats as cosmetic.
     */
    override val name = addNameField(APITableNode::name)
    override val x = addXField(APITableNode::x)
    override val y = addYField(APITableNode::y)
    override val groupNodeId = addGroupNodeIdField(APITableNode::groupNodeId)

    /**
     * The whole request is one value described by ExternalAPIInfoIntrospection, shown as "API
     * request".
     */
    val externalAPIInfo =
        addField(APITableNode::externalAPIInfo, ExternalAPIInfoIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "API request"))
    /**
     * Both array paths share the JSON path introspection; which one applies is not decided here.
     */
    val customArrayPath = addField(
        APITableNode::customArrayPath, JsonPathExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Custom array path")
    )
    val generatedArrayPath = addField(
        APITableNode::generatedArrayPath, JsonPathExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Array path")
    )
    /**
     * A boolean shown beside the two paths.
     */
    val useCustomArrayPath = addField(
        APITableNode::useCustomArrayPath, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Use custom array path")
    )
    /**
     * Output type and format go in the output-columns group; the batch and progress fields below
     * go in the settings group.
     */
    val targetType = addField(
        APITableNode::targetType, FieldTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output type", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val format = addField(
        APITableNode::format, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Format", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val rowsBatchSize = addField(
        APITableNode::rowsBatchSize, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Rows per batch", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val lastRowUpdated = addField(
        APITableNode::lastRowUpdated, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Last updated row", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val cleanupNodeDictionary = addField(
        APITableNode::cleanupNodeDictionary, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Clean up results", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )

    /**
     * Gathers all thirteen fields, the common ones first.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, externalAPIInfo, customArrayPath, generatedArrayPath, useCustomArrayPath, targetType,
        format, rowsBatchSize, lastRowUpdated, cleanupNodeDictionary
    )

    /**
     * A new node is built from its id alone.
     */
    override fun createNode(nodeId: NodeId) = APITableNode(nodeId)
    override fun createBuilder(value: APITableNode) = APITableNodeBuilder(value)
    override fun createGPTDescriber(value: APITableNode) = APITableNodeGPTDescriber(value)

    /**
     * Built lazily on first access and then reused.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "API table")) }
}
