/*
 * Turns edits to an existing CountMatchesNode into a new CountMatchesNode. The base node and
 * CountMatchesNodeIntrospection go to FollowUpNodeBuilder, and the four matching settings are
 * properties backed by TPropertyDelegate. newInstance joins them with the inherited name,
 * position, group and input, maps the ids through the given NodeIdSupplier and builds a fresh node
 * one version above the base.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.CountMatchesNode
import ai.garrovio.graph.nodes.introspection.CountMatchesNodeIntrospection
import ai.garrovio.graph.types.PatternType

@ElementBuilderMarker
class CountMatchesNodeBuilder(
    node: CountMatchesNode,
) : FollowUpNodeBuilder<CountMatchesNode>(
    node,
    CountMatchesNodeIntrospection,
) {
    /**
     * These four settings are each passed unchanged to the CountMatchesNode parameter of the same
     * name, and nothing here checks or combines them.
     */
    var columnToProcess by TPropertyDelegate<ColumnReferenceExpression>()
    var pattern by TPropertyDelegate<PatternType>()
    var columnName by TPropertyDelegate<String>()
    var ignoreCase by TPropertyDelegate<Boolean>()

    /**
     * The version is the base node's plus one, so 7 becomes 8.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier) =
        CountMatchesNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            columnToProcess = columnToProcess,
            pattern = pattern,
            columnName = columnName,
            ignoreCase = ignoreCase,
        )
}
