/*
 * Collects edits to an ExtractNode and builds the next version of it. The node holds the columns
 * to process, a pattern, output column specs and a case flag. Properties go through
 * TPropertyDelegate. buildOutputColumnsSpecs edits the specs with a nested builder, and
 * newInstance assembles the result from the current values.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.ExtractNode
import ai.garrovio.graph.nodes.introspection.ExtractNodeIntrospection
import ai.garrovio.graph.types.ColumnToDivide
import ai.garrovio.graph.types.ExtractOutputColumnsSpecsType
import ai.garrovio.graph.types.ExtractOutputColumnsSpecsTypeBuilder
import ai.garrovio.graph.types.PatternType

@ElementBuilderMarker
class ExtractNodeBuilder(node: ExtractNode) :
    FollowUpNodeBuilder<ExtractNode>(node, ExtractNodeIntrospection) {

    var columnsToProcess: List<ColumnToDivide> by TPropertyDelegate()

    var pattern: PatternType by TPropertyDelegate()

    var outputColumnsSpecs: ExtractOutputColumnsSpecsType by TPropertyDelegate()

    var ignoreCase: Boolean by TPropertyDelegate()

    /**
     * Starts from the current outputColumnsSpecs rather than an empty value, so body only needs to
     * change what differs. The built value then replaces the property.
     */
    inline fun buildOutputColumnsSpecs(body: ExtractOutputColumnsSpecsTypeBuilder.() -> Unit) {
        ExtractOutputColumnsSpecsTypeBuilder(outputColumnsSpecs).apply(body).also {
            this.outputColumnsSpecs = it.build()
        }
    }

    /**
     * Ids and references resolve through nodeIdSupplier, and the version rises by one, so a base
     * at version 1 gives a node at version 2.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): ExtractNode {
        return ExtractNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            columnsToProcess = columnsToProcess,
            pattern = pattern,
            outputColumnsSpecs = outputColumnsSpecs,
            ignoreCase = ignoreCase
        )
    }
}
