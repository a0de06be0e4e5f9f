/*
 * Describes NewFieldRecord to the introspection framework. Each of its two fields is declared
 * through addField with a property reference, the nested type's introspection and display text.
 * The same field objects are then listed in properties. defaultValue is built from the defaults of
 * NewColumnIntrospection and ValueExpressionIntrospection, and createBuilder wraps a record in
 * NewFieldRecordBuilder for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection

public object NewFieldRecordIntrospection : TypeIntrospectionBase<NewFieldRecord>() {


    /**
     * The new column's name field, shown to users as "Column name".
     */
    public val newColumn: PropertyIntrospection<NewFieldRecord, NewColumn> = addField(
        NewFieldRecord::newColumn,
        NewColumnIntrospection,
        properties = PropertiesBagMap(
            Property.humanName to "Column name"
        )
    )


    /**
     * The expression is nullable and is labelled "Set value to". Its placeholder hints that a
     * number, quoted text or function is accepted.
     */
    public val expression: PropertyIntrospection<NewFieldRecord, ValueExpression?> = addField(
        NewFieldRecord::expression,
        ValueExpressionIntrospection,
        properties = PropertiesBagMap(
            mapOf(
                Property.humanName to "Set value to",
                Property.placeholder to "12.3, “text” or function"
            )
        )
    )



    /**
     * Each part comes from its own type's default, so both defaults must be initialized when this
     * object is first used.
     */
    override val defaultValue: NewFieldRecord = NewFieldRecord(
        newColumn = NewColumnIntrospection.defaultValue,
        expression = ValueExpressionIntrospection.defaultValue
    )

    /**
     * Holds the same two field objects declared above, in declaration order.
     */
    override val properties: List<PropertyIntrospection<NewFieldRecord, Any?>>
        = listOf(
            newColumn,
            expression
    )

    public override fun createBuilder(value: NewFieldRecord): NewFieldRecordBuilder
        = NewFieldRecordBuilder(value)
}
