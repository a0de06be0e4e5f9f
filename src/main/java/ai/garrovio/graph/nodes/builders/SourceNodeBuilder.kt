/*
 * Edits a SourceNode and builds its successor with an id from the NodeIdSupplier and a version one
 * higher; unlike the follow-up builders it sets no input reference.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.dataimage.DataImage
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.SelectedField
import ai.garrovio.core.graph.node.NodeBuilder
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.graph.types.filter.Filter

/**
 * Extends NodeBuilder directly and takes its introspection descriptor from the node itself rather
 * than from a fixed introspection object.
 */
@ElementBuilderMarker
class SourceNodeBuilder(node: SourceNode) :
    NodeBuilder<SourceNode>(node, node.introspectionDescriptor) {
    var dataImage: DataImage by TPropertyDelegate()
    var selectedFields: List<SelectedField> by TPropertyDelegate()
    var filter: Filter by TPropertyDelegate()
    var appliedFilter: Filter by TPropertyDelegate()
    var addToCatalog: Boolean by TPropertyDelegate()

    /**
     * The data image is refreshed on every call, so each built node gets the result of refresh()
     * rather than the stored image; filter and appliedFilter are copied as two separate values.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): SourceNode =
        SourceNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            dataImage = dataImage.refresh(),
            selectedFields = selectedFields,
            filter = filter,
            appliedFilter = appliedFilter,
            addToCatalog = addToCatalog
        )
}
