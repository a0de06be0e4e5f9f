/*
 * Pairs an input node id with the table name that SQL uses for it. NodeAliasIntrospection
 * describes it, it reports the Type kind, and SerialName keeps its serialized name as NodeAlias.
 */
package ai.garrovio.core.graph.node

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A link to an input node under the table name [alias] (used in SQL). */
@Serializable
@SerialName("NodeAlias")
data class NodeAlias(val nodeId: NodeId, val alias: String) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: NodeAliasIntrospection get() = NodeAliasIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
