/*
 * Mutable builder for NodeSQLReplacements. Each var reads and writes through a TPropertyDelegate,
 * and build makes a new record only when a property changed.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.types.identifiers.NodeId

@ElementBuilderMarker
class NodeSQLReplacementsBuilder(type: NodeSQLReplacements) :
    ElementBuilder<NodeSQLReplacements>(type, NodeSQLReplacementsIntrospection) {

    var nodeId by TPropertyDelegate<NodeId>()
    var nodeSystemName by TPropertyDelegate<String>()
    var columnReplacements by TPropertyDelegate<List<SQLColumnReplacementType>>()

    override fun build(): NodeSQLReplacements {
        // When hasChanges reports no edits, the starting element itself is returned rather than a
        // new equal copy.
        return if (hasChanges()) {
            NodeSQLReplacements(
                nodeId = nodeId,
                nodeSystemName = nodeSystemName,
                columnReplacements = columnReplacements
            )
        } else {
            baseElement
        }
    }
}
