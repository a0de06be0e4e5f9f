/*
 * Registers AggregationType's three fields with the introspection framework, each paired with the
 * introspection for its value type and, for two of them, display properties. It also supplies a
 * default instance and creates AggregationTypeBuilder instances for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection

object AggregationTypeIntrospection: TypeIntrospectionBase<AggregationType>() {
    val aggregationInvocationType = addField(AggregationType::aggregationInvocationType, AggregationInvocationIntrospection)

    /**
     * The placeholder property carries the hint text "aggregation function" for this field.
     */
    val expression = addField(
        AggregationType::expression,
        ValueExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.placeholder to "aggregation function"),
    )

    /**
     * Besides the boolean introspection, this field gets false as an extra argument and a
     * human-readable name.
     */
    val customFormula = addField(
        AggregationType::customFormula,
        BooleanTypeIntrospection,
        false,
        propertiesBag = PropertiesBagMap(Property.humanName to "Custom formula"),
    )

    /**
     * Built from each field introspection's own default, so changing one of those defaults changes
     * this one as well.
     */
    override val defaultValue: AggregationType = AggregationType(
        aggregationInvocationType = AggregationInvocationIntrospection.defaultValue,
        expression = ValueExpressionIntrospection.defaultValue,
        customFormula = BooleanTypeIntrospection.defaultValue,
    )

    /**
     * The three registered fields, listed in the same order as the constructor parameters.
     */
    override val properties = listOf(aggregationInvocationType, expression, customFormula)
    override fun createBuilder(value: AggregationType) = AggregationTypeBuilder(value)
}
