/*
 * Collects edits to a FilterNode's filter and mode and builds the next version of that node.
 * buildFilter edits the filter through a FilterBuilder, and newInstance copies the current values
 * into a new node.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.nodes.introspection.FilterNodeIntrospection
import ai.garrovio.graph.types.filter.Filter
import ai.garrovio.graph.types.filter.FilterBuilder

@ElementBuilderMarker
class FilterNodeBuilder(node: FilterNode) :
    FollowUpNodeBuilder<FilterNode>(node, FilterNodeIntrospection) {

    var filter: Filter by TPropertyDelegate()

    var mode: FilterMode by TPropertyDelegate()

    /**
     * Seeds FilterBuilder with the current filter, so anything body leaves untouched is kept. The
     * built filter then replaces the property.
     */
    inline fun buildFilter(body: FilterBuilder.() -> Unit) {
        FilterBuilder(filter).apply(body).also {
            this.filter = it.build()
        }
    }

    /**
     * Ids and references are resolved through nodeIdSupplier, and the version is the base version
     * plus one.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): FilterNode {
        return FilterNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            filter = filter,
            mode = mode
        )
    }
}
