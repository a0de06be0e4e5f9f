/*
 * Serializable record holding the list of SQL column replacements for one node, identified by id
 * and system name. It tells the introspection layer it is a plain type.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("NodeSQLReplacements")
data class NodeSQLReplacements(
    val nodeId: NodeId,
    val nodeSystemName: String,
    val columnReplacements: List<SQLColumnReplacementType>
) : SupportsIntrospection, TypeKindProvider {

    /**
     * Every instance returns the same singleton descriptor, so they all share one field table.
     */
    override val introspectionDescriptor get() = NodeSQLReplacementsIntrospection
    override val typeKind get() = TypeKindEnum.Type
}
