/*
 * Produces a new StandardizeNode from a builder seeded with an existing node. The source column,
 * dictionary and clustering option held in delegated properties are handed over to the new node.
 * The node's id and its group and input references are resolved through the NodeIdSupplier passed
 * to newInstance, and the version is raised by one.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.ClusteringOption
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.StandardizeNode
import ai.garrovio.graph.nodes.introspection.StandardizeNodeIntrospection
import ai.garrovio.graph.types.StandardizedEntryType

@ElementBuilderMarker
class StandardizeNodeBuilder(
    node: StandardizeNode
) : FollowUpNodeBuilder<StandardizeNode>(node, StandardizeNodeIntrospection) {

    var sourceColumn : ColumnReferenceExpression by TPropertyDelegate()
    var dictionary : List<StandardizedEntryType> by TPropertyDelegate()
    var clusteringOption : ClusteringOption by TPropertyDelegate()


    /**
     * A base node at version 3 yields a node at version 4. sourceColumn, dictionary and
     * clusteringOption are not resolved through nodeIdSupplier.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): StandardizeNode =
        StandardizeNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x, y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            sourceColumn = sourceColumn,
            dictionary = dictionary,
            clusteringOption = clusteringOption
        )

}
