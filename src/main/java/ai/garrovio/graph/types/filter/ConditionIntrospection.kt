package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection

/**
 * Introspection utility for the [Condition] class, which provides
 * convenience methods for accessing and manipulating the properties of
 * the [Condition] class.
 */
object ConditionIntrospection : TypeIntrospectionBase<Condition>() {

    /**
     * Carries both an "If" and an "Else if" label for the same filter field; which one is shown is
     * left to whoever reads these properties.
     */
    val condition = addField(
        property = Condition::condition,
        fieldKind = SingleFilterIntrospection,
        properties = PropertiesBagMap(
            mapOf(
                Property.humanName to "If",
                Property.additionalName to "Else if",
            )
        )
    )

    /**
     * The placeholder lists the accepted inputs: a number, quoted text or a function.
     */
    val result = addField(
        property = Condition::result,
        fieldKind = ValueExpressionIntrospection,
        properties = PropertiesBagMap(
            mapOf(
                Property.humanName to "then set value to",
                Property.placeholder to "12.3, “text” or function"
            )
        )
    )

    /**
     * The default value of the [Condition] class.
     */
    override val defaultValue =
        Condition(
            condition = SingleFilterIntrospection.defaultValue,
            result = ValueExpressionIntrospection.defaultValue
        )

    /**
     * The list of fields in the [Condition] class.
     */
    override val properties =
        listOf(
            condition,
            result
        )

    /**
     * Returns an instance of the [ConditionBuilder] class, which is
     * used to construct and initialize instances of the [Condition] class.
     *
     * @param value: the initial value of the [Condition] to be built
     */
    override fun createBuilder(value: Condition) = ConditionBuilder(value)
}
