/*
 * A serializable pair of a NewColumn and the ValueExpression that goes with it. It is exposed to
 * introspection through NewFieldRecordIntrospection and reports itself as the Type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.primitive.ValueExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed, so renaming or moving the class keeps its serialized type tag
 * unchanged.
 */
@Serializable
@SerialName("NewFieldRecord")
public data class NewFieldRecord(
    public val newColumn: NewColumn,
    public val expression: ValueExpression
) : SupportsIntrospection, TypeKindProvider {

    /**
     * Both overrides are getters with no backing field, so they are neither serialized nor part of
     * data class equality.
     */
    override val introspectionDescriptor: NewFieldRecordIntrospection get() = NewFieldRecordIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
