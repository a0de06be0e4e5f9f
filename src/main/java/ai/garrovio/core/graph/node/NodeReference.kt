/*
 * Points at one input node by id. NodeReferenceIntrospection describes it, it reports the Type
 * kind, and its serial name stays NodeReference whatever the class is called.
 */
package ai.garrovio.core.graph.node

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A link to an input node. */
@Serializable
@SerialName("NodeReference")
data class NodeReference(val nodeId: NodeId) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: NodeReferenceIntrospection get() = NodeReferenceIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
