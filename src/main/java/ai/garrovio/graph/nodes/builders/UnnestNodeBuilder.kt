/*
 * Produces a new UnnestNode from a builder seeded with an existing node. The columns to process,
 * the unnest kind and both field lists are handed over from their delegated properties. The node
 * id and its group and input references are resolved through the NodeIdSupplier passed to
 * newInstance, and the version is raised by one.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.UnnestKind
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.UnnestNode
import ai.garrovio.graph.nodes.introspection.UnnestNodeIntrospection
import ai.garrovio.graph.types.InternalNewFieldWithJsonRecord
import ai.garrovio.graph.types.NewFieldWithJsonRecord

@ElementBuilderMarker
class UnnestNodeBuilder(
    node: UnnestNode
) : FollowUpNodeBuilder<UnnestNode>(node, UnnestNodeIntrospection) {

    var columnsToProcess by TPropertyDelegate<List<ColumnReferenceExpression>>()
    var unnestKind by TPropertyDelegate<UnnestKind>()
    var unnestFields by TPropertyDelegate<List<NewFieldWithJsonRecord>>()
    var internalUnnestFields by TPropertyDelegate<List<InternalNewFieldWithJsonRecord>>()

    /**
     * A base node at version 7 yields one at version 8. The four unnest properties are passed on
     * without going through nodeIdSupplier, unlike the id, group and input references.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): UnnestNode =
        UnnestNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x, y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            columnsToProcess = columnsToProcess,
            unnestKind = unnestKind,
            unnestFields = unnestFields,
            internalUnnestFields = internalUnnestFields
        )

}
