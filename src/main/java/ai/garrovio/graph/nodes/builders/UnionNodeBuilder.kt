/*
 * Produces a new UnionNode from a builder seeded with an existing node. It extends NodeBuilder
 * directly rather than FollowUpNodeBuilder and holds a list of input references plus the united
 * columns. newInstance resolves the node id, the group, each input reference and the node ids
 * nested in each united column's input columns through the NodeIdSupplier.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeBuilder
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.graph.nodes.UnionNode
import ai.garrovio.graph.nodes.introspection.UnionNodeIntrospection
import ai.garrovio.graph.types.UnitedColumn

@ElementBuilderMarker
class UnionNodeBuilder(
    node: UnionNode
) : NodeBuilder<UnionNode>(node, UnionNodeIntrospection) {

    var unitedColumns by TPropertyDelegate<List<UnitedColumn>>()
    var inputNodes by TPropertyDelegate<List<NodeReference>>()

    /**
     * Input references are mapped in list order, so positions are kept. Within united columns,
     * only each input column's node.nodeId is replaced; copy keeps every other field.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): UnionNode =
        UnionNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x, y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNodes = inputNodes.map(nodeIdSupplier::getRefNodeRef),
            unitedColumns = unitedColumns.map { unitedColumn ->
                unitedColumn.copy(
                    inputColumns = unitedColumn.inputColumns.map { inputColumn ->
                        inputColumn.copy(
                            node = inputColumn.node.copy(
                                nodeId = nodeIdSupplier.getRefNodeId(inputColumn.node.nodeId)
                            )
                        )
                    }
                )
            }
        )

}
