/*
 * Turns a PivotNode and the properties set on this builder into a new PivotNode one version above
 * the base. Each property is read through TPropertyDelegate, and newInstance passes them all to
 * the constructor: the id, group and input links go through the NodeIdSupplier, and the pivot
 * settings go in as they stand.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.PivotKind
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.PivotNode
import ai.garrovio.graph.nodes.introspection.PivotNodeIntrospection
import ai.garrovio.graph.types.AggregationType
import ai.garrovio.graph.types.ColumnValues
import ai.garrovio.graph.types.FieldToGroupBy

@ElementBuilderMarker
public class PivotNodeBuilder(node: PivotNode) :
    FollowUpNodeBuilder<PivotNode>(node, PivotNodeIntrospection) {

    public var valuesAsColumns: ColumnValues by TPropertyDelegate()

    public var groupBy: List<FieldToGroupBy> by TPropertyDelegate()

    public var aggregations: List<AggregationType> by TPropertyDelegate()

    public var kind: PivotKind by TPropertyDelegate()

    /**
     * Builds the next version of the base node, one above its version.
     */
    public override fun newInstance(nodeIdSupplier: NodeIdSupplier): PivotNode {
        // Only the three node links are resolved by nodeIdSupplier. For example, a base at version
        // 3 yields version 4 whose valuesAsColumns, groupBy, aggregations and kind are the values
        // held on this builder when the call is made.
        return PivotNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = this.name,
            x = this.x,
            y = this.y,
            groupNodeId = nodeIdSupplier.getRefNodeId(this.groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(this.inputNode),
            valuesAsColumns = this.valuesAsColumns,
            groupBy = this.groupBy,
            aggregations = this.aggregations,
            kind = this.kind,
        )
    }
}
