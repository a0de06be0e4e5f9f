package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyNotesNode
import ai.garrovio.graph.enums.introspection.NoteColorIntrospection
import ai.garrovio.graph.nodes.base.UINode
import ai.garrovio.graph.nodes.introspection.NotesNodeIntrospection
import ai.garrovio.tools.canvas.ResizeDiff
import ai.garrovio.types.graph.NoteColor
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Node representing a notes dialog (sticky note).
 */
@Serializable
@SerialName("NotesNode")
data class NotesNode(
    override val id: NodeId,

    override val version: Int = 1,

    /** Name of this node */
    override val name: String = StringTypeIntrospection.defaultValue,

    /** X coordinate of the left side */
    override val x: Int = IntTypeIntrospection.defaultValue,

    /** Y coordinate of the top side */
    override val y: Int = IntTypeIntrospection.defaultValue,

    /** ID of the group node this node belongs to */
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,

    /** Width of the node */
    override val width: Int = IntTypeIntrospection.defaultValue,

    /** Height of the node */
    override val height: Int = IntTypeIntrospection.defaultValue,

    /** The text content of the notes dialog */
    val text: String = StringTypeIntrospection.defaultValue,

    /** The color of the notes dialog */
    val color: NoteColor = NoteColorIntrospection.defaultValue,

) : UINode, Node {

    override val introspectionDescriptor: NotesNodeIntrospection
        get() = NotesNodeIntrospection

    /**
     * A note takes input from no other node.
     */
    override fun dependsOn(): Set<NodeId> = emptySet()

    /**
     * Returns a deferred edit that changes nothing until run inside a GraphTransaction. It reads
     * this node's values as captured when resize is called, not the transaction's current state.
     */
    fun resize(diff: ResizeDiff): GraphTransaction.() -> Unit = {
        modifyNotesNode(this@NotesNode) {
            // diff.width is the new absolute width. An unchanged value is left unassigned.
            if (diff.width != this@NotesNode.width) {
                width = diff.width
            }

            if (diff.height != this@NotesNode.height) {
                height = diff.height
            }

            if (diff.transformX != 0) {
                // transformX is an offset, not a position: x = 100 with transformX = -20 gives 80,
                // as when the left edge is dragged.
                x = this@NotesNode.x + diff.transformX
            }

            if (diff.transformY != 0) {
                y = this@NotesNode.y + diff.transformY
            }
        }
    }
}
