/*
 * A serializable pair of column references, one for the main node and one for this side. It
 * reports JoiningColumnPairIntrospection as its descriptor and the plain Type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("JoiningColumnPair")
@Serializable
data class JoiningColumnPair(
    val mainNodeColumnReference: ColumnReferenceExpression,
    val myColumnReference: ColumnReferenceExpression,
) : SupportsIntrospection, TypeKindProvider {
    /**
     * This is a getter with no backing field, so it is not written out when the pair is
     * serialized.
     */
    override val introspectionDescriptor get() = JoiningColumnPairIntrospection

    override val typeKind get() = TypeKindEnum.Type
}
