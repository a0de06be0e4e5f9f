/*
 * Holds a column reference and the field type it is to be converted to, as a serializable value
 * that exposes its introspection descriptor and reports itself as a Type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.types.graph.expression.FieldType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the fixed name "Conversion".
 */
@Serializable
@SerialName("Conversion")
data class Conversion(val fieldToConvert: ColumnReferenceExpression, val targetType: FieldType): SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: ConversionIntrospection
        get() = ConversionIntrospection
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
