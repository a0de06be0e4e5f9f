/*
 * Builds a new NativeSQLNode from an existing one. Unlike the follow-up builders, it extends
 * NodeBuilder and holds a list of input aliases instead of a single input, so newInstance maps
 * each alias through the NodeIdSupplier.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.node.NodeAlias
import ai.garrovio.core.graph.node.NodeBuilder
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.NativeSQLNode
import ai.garrovio.graph.nodes.introspection.NativeSQLNodeIntrospection
import ai.garrovio.graph.types.SQLType

@ElementBuilderMarker
class NativeSQLNodeBuilder(node: NativeSQLNode) :
    NodeBuilder<NativeSQLNode>(node = node, nodeIntrospection = NativeSQLNodeIntrospection) {
    /**
     * newInstance resolves each alias on its own and keeps the list order. An empty list gives a
     * node with no inputs.
     */
    var inputNodes: List<NodeAlias> by TPropertyDelegate()
    var complexSQL: SQLType by TPropertyDelegate()
    var resultFields: List<FieldDeclaration> by TPropertyDelegate()

    /**
     * The SQL and the result fields go to the new node unchanged, and only the references are
     * rewritten.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): NativeSQLNode =
        NativeSQLNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version =
                baseElement.version + 1,
            name = this.name,
            x = this.x,
            y = this.y,
            groupNodeId = nodeIdSupplier.getRefNodeId(this.groupNodeId),
            inputNodes = inputNodes.map { nodeIdSupplier.getRefNodeAlias(it) },
            // Propres au NativeSQLNode :
            complexSQL = this.complexSQL,
            resultFields = this.resultFields
        )
}
