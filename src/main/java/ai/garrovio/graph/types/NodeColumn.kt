/*
 * Pairs a node reference with one of its column declarations, serialized under the fixed name
 * NodeColumn and introspected through NodeColumnIntrospection.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.NodeReference

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a column from one node.
 */
@Serializable
@SerialName("NodeColumn")
data class NodeColumn (
        val node: NodeReference,
        val column: FieldDeclaration
) : SupportsIntrospection, TypeKindProvider {
    /**
     * A getter rather than a stored field, so every instance points at the single introspection
     * object.
     */
    override val introspectionDescriptor get() = NodeColumnIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
