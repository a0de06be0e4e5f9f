/*
 * Edits a SplitNode and builds its successor, copying the split settings and input reference while
 * taking the node id from the NodeIdSupplier and raising the version by one.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.SplitNode
import ai.garrovio.graph.nodes.introspection.SplitNodeIntrospection
import ai.garrovio.graph.types.ColumnToDivide
import ai.garrovio.graph.types.PatternType
import ai.garrovio.graph.types.SplitOutputColumnsSpecsType
import ai.garrovio.graph.types.SplitOutputColumnsSpecsTypeBuilder

@ElementBuilderMarker
class SplitNodeBuilder(node: SplitNode) :
    FollowUpNodeBuilder<SplitNode>(node, SplitNodeIntrospection) {
    var columnsToProcess: List<ColumnToDivide> by TPropertyDelegate()
    var delimiter: PatternType by TPropertyDelegate()
    var outputColumnsSpecs: SplitOutputColumnsSpecsType by TPropertyDelegate()
    var ignoreCase: Boolean by TPropertyDelegate()

    /**
     * Seeds a SplitOutputColumnsSpecsTypeBuilder with the current outputColumnsSpecs, applies body
     * to it and stores the built result, so body only needs to change what differs; the current
     * value is read before body runs.
     */
    inline fun buildOutputColumnsSpecs(
        body: SplitOutputColumnsSpecsTypeBuilder.() -> Unit
    ) {
        val descriptorBuilder: SplitOutputColumnsSpecsTypeBuilder =
            SplitOutputColumnsSpecsTypeBuilder(outputColumnsSpecs)
        descriptorBuilder.body()
        // Nothing is stored until build() returns, so an exception in body or build leaves
        // outputColumnsSpecs unchanged.
        this.outputColumnsSpecs = descriptorBuilder.build()
    }

    override fun newInstance(nodeIdSupplier: NodeIdSupplier): SplitNode =
        SplitNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            columnsToProcess = columnsToProcess,
            outputColumnsSpecs = outputColumnsSpecs,
            delimiter = delimiter,
            ignoreCase = ignoreCase
        )
}
