/*
 * RecipeNode is a serializable graph container that holds references to its child nodes in
 * inputNodes, along with its own position, size and description. When it is asked to delete itself
 * if empty and holds exactly one child, it moves that child out to the top level and deletes
 * itself in the same transaction. It reports no dependencies.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.nodes.base.ContainerNode
import ai.garrovio.graph.nodes.base.UINode
import ai.garrovio.graph.nodes.base.moveNode
import ai.garrovio.graph.nodes.introspection.RecipeNodeIntrospection
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("RecipeNode")
data class RecipeNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNodes: List<NodeReference> = emptyList(),
    override val width: Int = IntTypeIntrospection.defaultValue,
    override val height: Int = IntTypeIntrospection.defaultValue,
    override val description: String = StringTypeIntrospection.defaultValue,
    override val isExpanded: Boolean = BooleanTypeIntrospection.defaultValue,
) : ContainerNode(), UINode {

    /**
     * Set from description when the instance is built, so a copy with a new description gets a
     * matching uiName.
     */
    override val uiName: String = description

    val inputNodesSize: Int
        get() = inputNodes.size

    /**
     * Built once on first read and then reused, which works because inputNodes never changes on
     * this instance.
     */
    val inputNodesJs: Array<NodeReference> by lazy { inputNodes.toTypedArray() }

    override val introspectionDescriptor: RecipeNodeIntrospection
        get() = RecipeNodeIntrospection

    /**
     * Returns nothing even though inputNodes holds child references.
     */
    override fun dependsOn(): Set<NodeId> {
        return emptySet()
    }

    override fun deleteIfEmpty(
        transaction: GraphTransaction,
        graphDeclaration: GraphDeclaration,
    ): Boolean {
        //unpack Recipe Node to the upper level if it has just one child node
        val willBeDeleted = inputNodesSize == 1
        if (inputNodesSize == 1) {
            val lastChild = graphDeclaration.nodeById(lastInputNode.nodeId)

            // Shifts the child by the recipe's own x and y and gives it no container. For example,
            // a child at (10, 5) in a recipe at (100, 200) moves to (110, 205).
            lastChild.moveNode(
                transaction = transaction,
                x = lastChild.x + x,
                y = lastChild.y + y,
                containerId = NodeId.Empty,
            )

            // The move is recorded first, so the child has already left this container when the
            // container is removed.
            transaction.deleteNodeById(this.id)
        }

        // True only for exactly one child. With zero or several children, the node stays and the
        // result is false.
        return willBeDeleted
    }
}
