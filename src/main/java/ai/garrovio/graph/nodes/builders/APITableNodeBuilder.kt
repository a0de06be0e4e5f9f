/*
 * Collects the editable settings of an APITableNode through delegated properties and turns them
 * into a new node in newInstance. The node id and group reference come from the given
 * NodeIdSupplier, and the version is one above the base element's, so a base at version 3 yields a
 * node at version 4.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.core.graph.node.api.ExternalAPIInfo
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.graph.nodes.APITableNode
import ai.garrovio.graph.nodes.introspection.APITableNodeIntrospection
import ai.garrovio.types.graph.expression.FieldType

@ElementBuilderMarker
class APITableNodeBuilder(node: APITableNode) : FollowUpNodeBuilder<APITableNode>(node, APITableNodeIntrospection) {
    var externalAPIInfo by TPropertyDelegate<ExternalAPIInfo>()
    var targetType by TPropertyDelegate<FieldType>()
    var format by TPropertyDelegate<String>()
    var customArrayPath by TPropertyDelegate<JsonPathExpression>()
    var generatedArrayPath by TPropertyDelegate<JsonPathExpression>()
    var useCustomArrayPath by TPropertyDelegate<Boolean>()
    var lastRowUpdated by TPropertyDelegate<Int>()
    var rowsBatchSize by TPropertyDelegate<Int>()
    var cleanupNodeDictionary by TPropertyDelegate<Boolean>()
    /**
     * Arguments are positional and must follow the APITableNode constructor order; rowsBatchSize
     * goes before lastRowUpdated, unlike the property order above, and no input node reference is
     * passed.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): APITableNode = APITableNode(
        nodeIdSupplier.getNodeId(baseElement),
        baseElement.version + 1,
        name,
        x,
        y,
        nodeIdSupplier.getRefNodeId(groupNodeId),
        externalAPIInfo,
        customArrayPath,
        generatedArrayPath,
        useCustomArrayPath,
        rowsBatchSize,
        lastRowUpdated,
        targetType,
        format,
        cleanupNodeDictionary,
    )
}
