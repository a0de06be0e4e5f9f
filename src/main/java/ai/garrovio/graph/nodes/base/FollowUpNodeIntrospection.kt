package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection

/**
 * Introspection descriptor for FollowUpNode fields.
 */
@Suppress("UNCHECKED_CAST")
object FollowUpNodeIntrospection {
    /** Reference to the upstream input node. */
    val inputNode: PropertyIntrospection<FollowUpNode, NodeReference> =
        PropertyIntrospection(
            FollowUpNode::inputNode,
            NodeReferenceIntrospection,
            providesContext = false,
            uiProperties = PropertiesBagMap(),
        )
}
