/*
 * Edits a Condition through properties held by the ElementBuilder base, seeded from an existing
 * instance, and builds a new Condition only when hasChanges reports edits.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.primitive.ValueExpression

@ElementBuilderMarker
class ConditionBuilder(type: Condition) : ElementBuilder<Condition>(type, ConditionIntrospection) {
    var condition by TPropertyDelegate<SingleFilter>()
    var result by TPropertyDelegate<ValueExpression>()

    /**
     * Seeds a nested SingleFilterBuilder with the current filter, applies body, and stores the
     * built filter back under "condition".
     */
    inline fun buildCondition(body: SingleFilterBuilder.() -> Unit) {
        val builder = SingleFilterBuilder(getValue<SingleFilter>("condition"))
        builder.body()
        setValue<SingleFilter>("condition", builder.build())
    }

    /**
     * Without changes, returns baseElement instead of allocating a copy.
     */
    override fun build() =
        if (hasChanges()) Condition(
            getValue<SingleFilter>("condition"),
            getValue<ValueExpression>("result"),
        ) else baseElement
}
