/*
 * Creates a ReplaceNode one version above its base from the replace settings held on this builder.
 * Each setting is a TPropertyDelegate property, and newInstance reads them all in one call. The
 * NodeIdSupplier resolves the id, group and input links, and every other setting is placed in the
 * node as given.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.ReplaceNode
import ai.garrovio.graph.nodes.introspection.ReplaceNodeIntrospection
import ai.garrovio.graph.types.PatternType

@ElementBuilderMarker
public class ReplaceNodeBuilder(node: ReplaceNode) :
    FollowUpNodeBuilder<ReplaceNode>(node, ReplaceNodeIntrospection) {
    /**
     * These columns go to the new node directly, without passing through the supplier.
     */
    public  var columnsToProcess: List<ColumnReferenceExpression> by TPropertyDelegate()
    public  var pattern: PatternType by TPropertyDelegate()
    public  var replacement: String by TPropertyDelegate()
    public  var ignoreCase: Boolean by TPropertyDelegate()
    public  var allMatches: Boolean by TPropertyDelegate()

    /**
     * Produces the next version of the base node, one above its version.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): ReplaceNode {
        // Properties are read when this runs, so values set on the builder afterwards do not reach
        // the returned node.
        return ReplaceNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            columnsToProcess = columnsToProcess,
            pattern = pattern,
            replacement = replacement,
            ignoreCase = ignoreCase,
            allMatches = allMatches,
        )
    }
}
