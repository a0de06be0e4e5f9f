/*
 * Describes NewFieldWithJsonRecord to the introspection framework: each field is registered
 * through addField with the introspection of its value type and display properties. The object
 * also supplies a default instance, a builder factory and the ordered property list. The path is a
 * JsonPathExpression and resultFields is a list of FieldDeclaration values.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathExpressionIntrospection

object NewFieldWithJsonRecordIntrospection : TypeIntrospectionBase<NewFieldWithJsonRecord>() {

    /**
     * Registers path with a human name and an input placeholder for editors.
     */
    val path: PropertyIntrospection<NewFieldWithJsonRecord, JsonPathExpression> = addField(NewFieldWithJsonRecord::path, JsonPathExpressionIntrospection, properties = PropertiesBagMap(
            mapOf(
                    Property.humanName to "path",
                    Property.placeholder to "Enter element path"
            )
    ))

    /**
     * Each list element is introspected through FieldDeclarationIntrospection, wrapped in
     * ListTypeIntrospection.
     */
    val resultFields: PropertyIntrospection<NewFieldWithJsonRecord /* context */, List<FieldDeclaration>> = addField(NewFieldWithJsonRecord::resultFields,
            ListTypeIntrospection(FieldDeclarationIntrospection),
            properties = PropertiesBagMap(
                    Property.humanName to "name"
            )
    )

    /**
     * The default record takes the JSON path default and starts with no result fields.
     */
    override val defaultValue: NewFieldWithJsonRecord = NewFieldWithJsonRecord(
            path = JsonPathExpressionIntrospection.defaultValue,
            resultFields = listOf()
    )

    override fun createBuilder(value: NewFieldWithJsonRecord): NewFieldWithJsonRecordBuilder {
        return NewFieldWithJsonRecordBuilder(value)
    }

    /**
     * Lists resultFields ahead of path, the reverse of the order in which they are declared.
     */
    override val properties: List<PropertyIntrospection<NewFieldWithJsonRecord, Any?>> = listOf(
            resultFields,
            path
    )
}
