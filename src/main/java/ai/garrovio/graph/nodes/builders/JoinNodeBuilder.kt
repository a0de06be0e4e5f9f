/*
 * Rebuilds a JoinNode from a main-side projection reference and a join-side reference, remapping
 * their node ids through the NodeIdSupplier. No inputNode is passed on; the two inputs live in
 * mainNode and joinNode.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeBuilder
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.JoinNode
import ai.garrovio.graph.nodes.introspection.JoinNodeIntrospection
import ai.garrovio.graph.types.JoinNodeReference
import ai.garrovio.graph.types.JoinNodeReferenceBuilder
import ai.garrovio.graph.types.ProjectionNodeReference

/**
 * Builder for the JoinNode class
 */
@ElementBuilderMarker
class JoinNodeBuilder(node: JoinNode) : NodeBuilder<JoinNode>(node, JoinNodeIntrospection) {
    var mainNode by TPropertyDelegate<ProjectionNodeReference>()
    var joinNode by TPropertyDelegate<JoinNodeReference>()

    /**
     * Builds the join node reference using the specified builder block.
     */
    inline fun buildJoinNode(body: JoinNodeReferenceBuilder.() -> Unit) {
        // The builder starts from the current joinNode, and its built result replaces the
        // property.
        joinNode = JoinNodeReferenceBuilder(joinNode).apply(body).build()
    }

    /**
     * copy changes only the nodeId inside mainNode and inside joinNode.nodeReference; every other
     * field of both references stays as it was. The version is the base element's plus one.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): JoinNode =
        JoinNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            mainNode = mainNode.copy(nodeId = nodeIdSupplier.getRefNodeId(mainNode.nodeId)),
            joinNode = joinNode.copy(nodeReference = joinNode.nodeReference.copy(nodeId = nodeIdSupplier.getRefNodeId(joinNode.nodeReference.nodeId))),
        )
}
