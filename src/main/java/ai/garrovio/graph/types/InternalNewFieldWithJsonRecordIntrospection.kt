/*
 * Describes the fields of InternalNewFieldWithJsonRecord for the introspection framework as one
 * shared object. Each of its four properties is made by addField from a getter reference, the
 * introspection of the value's type and a bag of display properties. The same four are listed in
 * properties, defaultValue is assembled from each value type's own default, and createBuilder
 * wraps an existing record in its builder.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathExpressionIntrospection

object InternalNewFieldWithJsonRecordIntrospection :
    TypeIntrospectionBase<InternalNewFieldWithJsonRecord>() {

    val sourceColumn: PropertyIntrospection<InternalNewFieldWithJsonRecord, ColumnReferenceExpression> = addField(
        InternalNewFieldWithJsonRecord::sourceColumn,
        ColumnReferenceExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "sourceColumn"),
    )
    val field: PropertyIntrospection<InternalNewFieldWithJsonRecord, FieldDeclaration> = addField(
        InternalNewFieldWithJsonRecord::field,
        FieldDeclarationIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "field"),
    )
    /**
     * Path is the only field that also sets a placeholder, so its bag is built from a map of two
     * entries instead of one pair.
     */
    val path: PropertyIntrospection<InternalNewFieldWithJsonRecord, JsonPathExpression> = addField(
        InternalNewFieldWithJsonRecord::path,
        JsonPathExpressionIntrospection,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "path",
                Property.placeholder to "Enter element path"
            )
        ),
    )
    /**
     * Only this field passes a third positional argument, false, to addField; the other three
     * leave it out.
     */
    val shouldExpand: PropertyIntrospection<InternalNewFieldWithJsonRecord, Boolean> = addField(
        InternalNewFieldWithJsonRecord::shouldExpand,
        BooleanTypeIntrospection,
        false,
        propertiesBag = PropertiesBagMap(Property.humanName to "Should expand"),
    )

    /**
     * Arguments are positional and come from each member introspection's defaultValue. The Boolean
     * is BooleanTypeIntrospection.defaultValue, not the false passed for shouldExpand above.
     */
    override val defaultValue: InternalNewFieldWithJsonRecord =
        InternalNewFieldWithJsonRecord(
            ColumnReferenceExpressionIntrospection.defaultValue,
            FieldDeclarationIntrospection.defaultValue,
            JsonPathExpressionIntrospection.defaultValue,
            BooleanTypeIntrospection.defaultValue
        )

    /**
     * Each value type widens to Any? so all four fit one list. The order matches the constructor
     * and defaultValue.
     */
    override val properties: List<PropertyIntrospection<InternalNewFieldWithJsonRecord, Any?>> =
        listOf(
            sourceColumn,
            field,
            path,
            shouldExpand,
        )

    /**
     * The builder starts from the given record, so the caller edits a copy seeded with its current
     * values.
     */
    override fun createBuilder(value: InternalNewFieldWithJsonRecord): InternalNewFieldWithJsonRecordBuilder =
        InternalNewFieldWithJsonRecordBuilder(value)
}
