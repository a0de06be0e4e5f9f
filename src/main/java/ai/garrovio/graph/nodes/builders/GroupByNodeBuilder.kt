/*
 * Edits a GroupByNode through mutable properties and turns them back into a new GroupByNode. The
 * node's own id, its group id and its input reference pass through the NodeIdSupplier, so ids can
 * be remapped.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.GroupByNode
import ai.garrovio.graph.nodes.introspection.GroupByNodeIntrospection
import ai.garrovio.graph.types.AggregationExpression
import ai.garrovio.graph.types.FieldToGroupBy

/**
 * Builder for the GroupByNode class
 */
@ElementBuilderMarker
class GroupByNodeBuilder(node: GroupByNode) : FollowUpNodeBuilder<GroupByNode>(node, GroupByNodeIntrospection) {
    /**
     * newInstance passes both lists to the new node unchanged, without going through the
     * NodeIdSupplier.
     */
    var groupBy by TPropertyDelegate<List<FieldToGroupBy>>()
    var aggregationColumns by TPropertyDelegate<List<AggregationExpression>>()

    /**
     * The version is the base element's plus one, so version 3 becomes 4.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): GroupByNode =
        GroupByNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            groupBy = groupBy,
            aggregationColumns = aggregationColumns
        )
}
