/*
 * Models a serializable group container on the graph canvas, holding position, size, colour, an
 * expanded flag and references to the nodes it contains, with defaults taken from the matching
 * introspection types. The node is never changed in place. deleteIfEmpty issues its delete on a
 * GraphTransaction. resize builds a function that, once run on a transaction, updates the group
 * through modifyGroupNode and then moves the referenced children through moveNode.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyGroupNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.enums.introspection.GroupColorIntrospection
import ai.garrovio.graph.nodes.base.ContainerNode
import ai.garrovio.graph.nodes.base.UINode
import ai.garrovio.graph.nodes.base.moveNode
import ai.garrovio.graph.nodes.introspection.GroupNodeIntrospection
import ai.garrovio.tools.canvas.ResizeDiff
import ai.garrovio.types.graph.GroupColor
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes the type tag that kotlinx.serialization writes and reads for this class in
 * polymorphic data, independent of the class's package.
 */
@Serializable
@SerialName("GroupNode")
data class GroupNode(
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
    val backgroundColor: GroupColor = GroupColorIntrospection.defaultValue,
    override val isExpanded: Boolean = BooleanTypeIntrospection.defaultValue,
) : ContainerNode(), UINode {

    /**
     * Counts the child references; deleteIfEmpty treats zero as empty.
     */
    val inputNodesSize: Int get() = inputNodes.size

    /**
     * Reports no dependencies, so the child references in inputNodes are not returned here.
     */
    override fun dependsOn(): Set<NodeId> = emptySet()

    override val introspectionDescriptor: GroupNodeIntrospection
        get() = GroupNodeIntrospection

    override fun deleteIfEmpty(
        transaction: GraphTransaction,
        graphDeclaration: GraphDeclaration,
    ): Boolean {
        // The delete is queued on the transaction only when no children are referenced;
        // graphDeclaration is not consulted, and the returned flag tells the caller whether a
        // delete was issued.
        val isEmpty = inputNodesSize == 0
        if (isEmpty) {
            transaction.deleteNodeById(id)
        }
        return isEmpty
    }

    fun resize(
        graphDeclaration: GraphDeclaration,
        diff: ResizeDiff
    ): (GraphTransaction) -> Unit {
        // Nothing changes until the caller runs the returned lambda on a transaction; it reads
        // this captured instance, so offsets start from the values at the time resize was called.
        return { t ->
            t.modifyGroupNode(this) {
                // Width and height are assigned only when they differ from the current values.
                if (diff.width != this@GroupNode.width) width = diff.width
                if (diff.height != this@GroupNode.height) height = diff.height
                // A zero transform leaves the coordinate as it is; otherwise it is added, so x 100
                // with transformX -20 becomes 80.
                if (diff.transformX != 0) {
                    x = this@GroupNode.x + diff.transformX
                }
                if (diff.transformY != 0) {
                    y = this@GroupNode.y + diff.transformY
                }
            }
            // Children are shifted by the opposite offset, so with transformX -20 a child at x 30
            // moves to 50; references whose node is absent from graphDeclaration are skipped.
            if(diff.transformX != 0 || diff.transformY != 0) {
                inputNodes.forEach { inputRef ->
                    graphDeclaration.nodeByIdOrNull(inputRef.nodeId)?.let { childNode ->
                        childNode.moveNode(
                            t,
                            x = (childNode.x - diff.transformX),
                            y = (childNode.y - diff.transformY)
                        )
                    }
                }
            }
        }
    }

}
