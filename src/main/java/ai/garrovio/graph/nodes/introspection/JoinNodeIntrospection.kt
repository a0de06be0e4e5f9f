/*
 * Describes JoinNode as two node references plus the four shared fields. Unlike most node
 * introspections, it registers no input-node field: the main table and the joined table are typed
 * by different reference introspections. The object is stateless and builds nodes, builders and
 * describers on request.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.JoinNode
import ai.garrovio.graph.nodes.builders.JoinNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.JoinNodeGPTDescriber
import ai.garrovio.graph.types.JoinNodeReferenceIntrospection
import ai.garrovio.graph.types.ProjectionNodeReferenceIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers JoinNode fields with display names; every field added here is listed in properties.
 */
object JoinNodeIntrospection : NodeIntrospectionBase<JoinNode>() {
    override val name = addNameField(JoinNode::name)
    override val x = addXField(JoinNode::x)
    override val y = addYField(JoinNode::y)
    override val groupNodeId = addGroupNodeIdField(JoinNode::groupNodeId)

    /**
     * The main side uses ProjectionNodeReferenceIntrospection, while the joined side below uses
     * JoinNodeReferenceIntrospection, so the two references are not interchangeable.
     */
    val mainNode =
        addField(JoinNode::mainNode, ProjectionNodeReferenceIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Main table"))
    val joinNode =
        addField(JoinNode::joinNode, JoinNodeReferenceIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Join table"))

    override val properties = listOf(
        name, x, y, groupNodeId, mainNode, joinNode
    )

    override fun createNode(nodeId: NodeId) = JoinNode(nodeId)
    override fun createBuilder(value: JoinNode) = JoinNodeBuilder(value)
    override fun createGPTDescriber(value: JoinNode) = JoinNodeGPTDescriber(value)

    /**
     * `by lazy` builds this bag on first read and then returns the same instance on every later
     * read.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Join")) }
}
