/*
 * Introspects field types under id FieldType. The inherited check would test the runtime class of
 * the default, so valueOfMyType is overridden to accept any FieldType.
 */
package ai.garrovio.core.graph.introspection.type.base

import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType

data object FieldTypeIntrospection : PrimitiveTypeIntrospection<FieldType> {
    override val defaultValue: FieldType = PrimitiveType.getDefault()
    override val typeId: String get() = "FieldType"
    override fun valueOfMyType(value: Any): Boolean = value is FieldType
}
