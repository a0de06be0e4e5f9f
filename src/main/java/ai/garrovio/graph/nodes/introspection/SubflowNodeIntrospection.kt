/*
 * Describes SubflowNode to the graph framework: each field below registers one editable property
 * through NodeIntrospectionBase helpers, and `properties` collects those same descriptors into a
 * single list. `createNode` makes a fresh SubflowNode from only a NodeId. `createBuilder` and
 * `createGPTDescriber` instead wrap an existing node, so they need a fully populated value. The
 * object holds no per-node state, so one instance serves every SubflowNode.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.enums.introspection.FlowIdIntrospection
import ai.garrovio.graph.nodes.SubflowNode
import ai.garrovio.graph.nodes.builders.SubflowNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.SubflowNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

object SubflowNodeIntrospection : NodeIntrospectionBase<SubflowNode>() {
    override val name = addNameField(SubflowNode::name)

    override val x = addXField(SubflowNode::x)

    override val y = addYField(property = SubflowNode::y)

    override val groupNodeId = addGroupNodeIdField(property = SubflowNode::groupNodeId)

    val inputNode = addInputNodeField(property = SubflowNode::inputNode)

    /**
     * The flow selector uses FlowIdIntrospection as its field kind. Its bag supplies the label,
     * the placeholder shown before a choice, and the text shown when there are no flows to list.
     */
    val subflowId = addField(
        property = SubflowNode::subflowId,
        fieldKind = FlowIdIntrospection,
        propertiesBag = PropertiesBagMap(mapOf(
            Property.humanName to "Source flow",
            Property.placeholder to "Select flow",
            Property.emptySelectorText to "No flows found",
        )),
    )

    /**
     * Generic casts are erased at runtime, so these never fail here. They only widen each
     * descriptor's value type so all six fit one list.
     */
    override val properties = listOf(
        this.name as PropertyIntrospection<SubflowNode, Any>,
        this.x as PropertyIntrospection<SubflowNode, Any>,
        this.y as PropertyIntrospection<SubflowNode, Any>,
        this.groupNodeId as PropertyIntrospection<SubflowNode, Any>,
        this.inputNode as PropertyIntrospection<SubflowNode, Any>,
        this.subflowId as PropertyIntrospection<SubflowNode, Any>,
    )

    override fun createBuilder(value: SubflowNode): SubflowNodeBuilder {
        return SubflowNodeBuilder(value)
    }

    override fun createNode(nodeId: NodeId): SubflowNode {
        return SubflowNode(id = nodeId)
    }

    /**
     * Built on first access and then reused. Note that the node type's label is "Macros", unlike
     * the "Source flow" field label.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Macros")) }

    override fun createGPTDescriber(value: SubflowNode): SubflowNodeGPTDescriber {
        return SubflowNodeGPTDescriber(value)
    }
}
