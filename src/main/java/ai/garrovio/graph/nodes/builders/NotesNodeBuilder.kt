/*
 * Produces a new NotesNode from an existing one with the version raised by one. The note takes no
 * input node, so this builder extends NodeBuilder and not FollowUpNodeBuilder.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeBuilder
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.NotesNode
import ai.garrovio.graph.nodes.introspection.NotesNodeIntrospection
import ai.garrovio.types.graph.NoteColor

@ElementBuilderMarker
class NotesNodeBuilder(node: NotesNode) : NodeBuilder<NotesNode>(
    node = node, nodeIntrospection = NotesNodeIntrospection
) {
    /**
     * Width and height are plain Ints, and nothing here checks that they are positive.
     */
    var width: Int by TPropertyDelegate()
    var height: Int by TPropertyDelegate()
    /**
     * Text and color go to the new note unchanged.
     */
    var text: String by TPropertyDelegate()
    var color: NoteColor by TPropertyDelegate()

    /**
     * groupNodeId is resolved through nodeIdSupplier like the note's own id. Size, text and color
     * are copied unchanged.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): NotesNode = NotesNode(
        id = nodeIdSupplier.getNodeId(baseElement),
        version =
            baseElement.version + 1,
        name = this.name,
        x = this.x,
        y = this.y,
        groupNodeId = nodeIdSupplier.getRefNodeId(this.groupNodeId),
        width = this.width,
        height = this.height,
        text = this.text,
        color = this.color
    )
}
