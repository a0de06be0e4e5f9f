/*
 * Builds an edited copy of a MagicTransformNode. It extends NodeBuilder directly and holds a list
 * of input aliases rather than a single input node. Its properties are declared through
 * TPropertyDelegate alongside MagicTransformNodeIntrospection. newInstance resolves the id, the
 * group reference and each input alias through the NodeIdSupplier.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.node.NodeAlias
import ai.garrovio.core.graph.node.NodeBuilder
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.graph.nodes.MagicTransformNode
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptor
import ai.garrovio.graph.nodes.introspection.MagicTransformNodeIntrospection
import ai.garrovio.graph.types.PromptType
import ai.garrovio.graph.types.SQLType

@ElementBuilderMarker
public class MagicTransformNodeBuilder internal constructor(
    node: MagicTransformNode,
) : NodeBuilder<MagicTransformNode>(
    node,
    MagicTransformNodeIntrospection
) {
    /**
     * newInstance maps these aliases one by one and keeps their order, so an empty list yields a
     * node with no inputs.
     */
    public var inputNodes: List<NodeAlias> by TPropertyDelegate()
    public var prompt: PromptType by TPropertyDelegate()
    public var complexSQL: SQLType by TPropertyDelegate()
    public var resultFields: List<FieldDeclaration> by TPropertyDelegate()
    public var requestDescriptor: AINodeRequestConfigDescriptor by TPropertyDelegate()
    public var apiKey: EnrichmentApiKeyDescriptor by TPropertyDelegate()

    /**
     * A base at version 3 yields version 4. Only the id, groupNodeId and inputNodes are resolved
     * through the supplier, while prompt, complexSQL, resultFields, requestDescriptor and apiKey
     * are passed through as set.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): MagicTransformNode =
        MagicTransformNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNodes = inputNodes.map { nodeIdSupplier.getRefNodeAlias(it) },
            prompt = prompt,
            complexSQL = complexSQL,
            resultFields = resultFields,
            requestDescriptor = requestDescriptor,
            apiKey = apiKey,
        )
}
