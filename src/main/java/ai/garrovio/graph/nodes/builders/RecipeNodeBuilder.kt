/*
 * Produces a new RecipeNode from a base node and this builder's delegated properties, one version
 * above the base. Unlike the single-input builders, it carries a list of input references and
 * resolves each one through the NodeIdSupplier.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.graph.nodes.RecipeNode
import ai.garrovio.graph.nodes.introspection.RecipeNodeIntrospection

@ElementBuilderMarker
public class RecipeNodeBuilder(node: RecipeNode) :
    FollowUpNodeBuilder<RecipeNode>(node, RecipeNodeIntrospection) {

    public var width: Int by TPropertyDelegate()

    public var height: Int by TPropertyDelegate()

    public var description: String by TPropertyDelegate()

    public var isExpanded: Boolean by TPropertyDelegate()

    /**
     * newInstance maps every entry through the supplier, one call per reference, and keeps their
     * order; an empty list gives an empty list.
     */
    public var inputNodes: List<NodeReference> by TPropertyDelegate()

    /**
     * A base at version 2 yields version 3; width, height, description and isExpanded are copied
     * as set.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): RecipeNode {
        return RecipeNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNodes = inputNodes.map { nodeIdSupplier.getRefNodeRef(it) },
            width = width,
            height = height,
            description = description,
            isExpanded = isExpanded,
        )
    }
}
