/*
 * Collects edits to an ExternalAPINode and turns them into the next version of that node. Each
 * property is read and written through TPropertyDelegate. addHeaders builds and appends header
 * pairs. newInstance copies every property into a fresh ExternalAPINode, with ids remapped and the
 * version raised.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.core.graph.node.api.ApiHeaderPair
import ai.garrovio.core.graph.node.api.ApiHeaderPairBuilder
import ai.garrovio.core.graph.node.api.ApiHeaderPairIntrospection
import ai.garrovio.core.graph.node.api.ExternalAPIInfo
import ai.garrovio.graph.nodes.ExternalAPINode
import ai.garrovio.graph.nodes.introspection.ExternalAPINodeIntrospection
import ai.garrovio.types.graph.expression.FieldType

@ElementBuilderMarker
class ExternalAPINodeBuilder(node: ExternalAPINode) :
    FollowUpNodeBuilder<ExternalAPINode>(node, ExternalAPINodeIntrospection) {

    /**
     * This is passed to the node's externalAPIInfo parameter.
     */
    var externalAPIInfo: ExternalAPIInfo by TPropertyDelegate()

    var outputColumnName: String by TPropertyDelegate()

    var targetType: FieldType by TPropertyDelegate()

    var format: String by TPropertyDelegate()

    var lastRowUpdated: Int by TPropertyDelegate()

    var rowsBatchSize: Int by TPropertyDelegate()

    var cleanupNodeDictionary: Boolean by TPropertyDelegate()

    /**
     * Each call appends exactly one pair, seeded from the introspection default and then adjusted
     * by body, so calling it twice with the same settings adds two equal entries.
     */
    inline fun MutableList<ApiHeaderPair>.addHeaders(body: ApiHeaderPairBuilder.() -> Unit) {
        this.add(
            ApiHeaderPairBuilder(
                ApiHeaderPairIntrospection.defaultValue
            ).apply(body).build()
        )
    }

    /**
     * The node id and the group and input references all pass through nodeIdSupplier, so the
     * supplier decides whether they keep their ids or get mapped to new ones. The version is one
     * past the base element's, so a base at version 3 yields a node at version 4. Every other
     * field is copied unchanged from the builder's current values.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): ExternalAPINode {
        return ExternalAPINode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            externalAPIInfo = externalAPIInfo,
            outputColumnName = outputColumnName,
            format = format,
            lastRowUpdated = lastRowUpdated,
            targetType = targetType,
            rowsBatchSize = rowsBatchSize,
            cleanupNodeDictionary = cleanupNodeDictionary
        )

    }

}
