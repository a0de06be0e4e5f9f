/*
 * Builds an edited copy of a MagicColumnNode. The node-specific settings are declared as
 * properties through TPropertyDelegate, and the builder is paired with
 * MagicColumnNodeIntrospection. newInstance then assembles a new node from the current property
 * values. Node identity and the group and input references are resolved through the
 * NodeIdSupplier, while the remaining settings are copied as set.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.graph.nodes.MagicColumnNode
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptor
import ai.garrovio.graph.nodes.introspection.MagicColumnNodeIntrospection
import ai.garrovio.graph.types.PromptType
import ai.garrovio.types.graph.expression.FieldType

/**
 * The constructor is internal, so only code in this module creates the builder. name, x, y,
 * groupNodeId and inputNode are not declared here and are inherited through FollowUpNodeBuilder.
 */
@ElementBuilderMarker
public class MagicColumnNodeBuilder internal constructor(
    node: MagicColumnNode,
) : FollowUpNodeBuilder<MagicColumnNode>(
    node,
    MagicColumnNodeIntrospection
) {
    public var prompt: PromptType by TPropertyDelegate()
    public var outputColumnName: String by TPropertyDelegate()
    public var targetType: FieldType by TPropertyDelegate()
    public var format: String by TPropertyDelegate()
    public var lastRowUpdated: Int by TPropertyDelegate()
    public var rowsBatchSize: Int by TPropertyDelegate()
    public var requestDescriptor: AINodeRequestConfigDescriptor by TPropertyDelegate()
    public var saveJson: Boolean by TPropertyDelegate()
    public var apiKey: EnrichmentApiKeyDescriptor by TPropertyDelegate()
    public var cleanupNodeDictionary: Boolean by TPropertyDelegate()

    /**
     * The version is the base element's version plus one, so a base at version 3 yields a node at
     * version 4. The id, groupNodeId and inputNode go through the supplier, while all ten
     * properties declared above are passed on unchanged.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): MagicColumnNode =
        MagicColumnNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            prompt = prompt,
            outputColumnName = outputColumnName,
            targetType = targetType,
            format = format,
            lastRowUpdated = lastRowUpdated,
            rowsBatchSize = rowsBatchSize,
            requestDescriptor = requestDescriptor,
            saveJson = saveJson,
            apiKey = apiKey,
            cleanupNodeDictionary = cleanupNodeDictionary,
        )
}
