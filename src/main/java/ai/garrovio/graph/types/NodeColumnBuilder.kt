/*
 * Mutable builder for NodeColumn: node and column are read and written through TPropertyDelegate,
 * and build turns the edits into an instance.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.node.NodeReference

@ElementBuilderMarker
class NodeColumnBuilder(type: NodeColumn) : ElementBuilder<NodeColumn>(type, NodeColumnIntrospection) {
    var node: NodeReference by TPropertyDelegate()
    var column: FieldDeclaration by TPropertyDelegate()
    override fun build(): NodeColumn {
        // Without changes the base element is returned as is, so an untouched build keeps the
        // original instance instead of allocating an equal copy.
        return if(hasChanges()) {
            NodeColumn(
                node,
                column
            )
        }
        else {
            baseElement
        }
    }
}
