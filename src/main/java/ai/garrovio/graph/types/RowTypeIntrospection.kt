/*
 * Describes RowType's two fields to the introspection framework, pairing each with the
 * introspection of its value type. The properties list exposes both fields for generic access, and
 * createBuilder supplies the RowTypeBuilder that edits them.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.expressions.primitive.introspections.PrimitiveValueExpressionIntrospection

object RowTypeIntrospection : TypeIntrospectionBase<RowType>() {
    /**
     * Uses id 1 and, through the constructor default, an empty values list.
     */
    override val defaultValue: RowType = RowType(1)

    val id: PropertyIntrospection<RowType, Int> = addField(RowType::id, IntTypeIntrospection)
    val values: PropertyIntrospection<RowType, List<PrimitiveValueExpression>> = addField(
        RowType::values,
        ListTypeIntrospection(PrimitiveValueExpressionIntrospection),
        propertiesBag = PropertiesBagMap(
            Property.humanName to "row"
        )
    )

    /**
     * Lists id first, then values, in constructor order.
     */
    override val properties: List<PropertyIntrospection<RowType, Any>> =
        listOf(id, values)

    override fun createBuilder(value: RowType): RowTypeBuilder {
        return RowTypeBuilder(value)
    }
}
