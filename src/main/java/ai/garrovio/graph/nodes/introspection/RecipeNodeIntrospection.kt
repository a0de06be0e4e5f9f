/*
 * Describes RecipeNode, a resizable block that can take several inputs through the plural
 * input-nodes helper, and that carries a description and an expanded flag. The fields are
 * registered in order on first access of this singleton and listed in `properties`. The create
 * methods make a new node from an id or wrap an existing one in a builder or describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.RecipeNode
import ai.garrovio.graph.nodes.builders.RecipeNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.RecipeNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers RecipeNode fields with display names; every field added here is listed in properties.
 */
object RecipeNodeIntrospection : NodeIntrospectionBase<RecipeNode>() {
    override val name = addNameField(RecipeNode::name)
    override val x = addXField(RecipeNode::x)
    override val y = addYField(RecipeNode::y)
    override val groupNodeId = addGroupNodeIdField(RecipeNode::groupNodeId)

    /**
     * addInputNodesField is the multi-input helper; most other node introspections here use
     * addInputNodeField for a single input.
     */
    val inputNodes = addInputNodesField(RecipeNode::inputNodes)
    /**
     * The stored minimums, 240 wide and 48 high, are larger than those of NotesNode, which are 120
     * and 40. They live only in the bags, and this object does not enforce them.
     */
    val width =
        addField(RecipeNode::width, IntTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Width", Property.minValue to 240))
    val height =
        addField(RecipeNode::height, IntTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Height", Property.minValue to 48))
    val description =
        addField(RecipeNode::description, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Name or description"))
    val isExpanded =
        addField(RecipeNode::isExpanded, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Expanded"))

    override val properties = listOf(
        name, x, y, groupNodeId, inputNodes, width, height, description, isExpanded
    )

    override fun createNode(nodeId: NodeId) = RecipeNode(nodeId)
    override fun createBuilder(value: RecipeNode) = RecipeNodeBuilder(value)
    override fun createGPTDescriber(value: RecipeNode) = RecipeNodeGPTDescriber(value)

    /**
     * Of the uiProperties in these files, this is the only one with a second entry: a placeholder
     * alongside the display name.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Recipe", Property.placeholder to "Untitled recipe")) }
}
