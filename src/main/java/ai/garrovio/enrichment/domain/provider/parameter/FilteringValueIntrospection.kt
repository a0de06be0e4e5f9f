/*
 * Registers the label and the sent value of a FilteringValue as string fields, and supplies its
 * default and its builder.
 */
package ai.garrovio.enrichment.domain.provider.parameter

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object FilteringValueIntrospection : TypeIntrospectionBase<FilteringValue>() {
    val displayValue = addField(FilteringValue::displayValue, StringTypeIntrospection)
    val enrichmentSpecificValue = addField(FilteringValue::enrichmentSpecificValue, StringTypeIntrospection)

    /**
     * The default's sent value is blank, so manualListValues drops a default entry that is added
     * to a list.
     */
    override val defaultValue = FilteringValue("", "")
    override val properties = listOf(displayValue, enrichmentSpecificValue)

    override fun createBuilder(value: FilteringValue) = FilteringValueBuilder(value)
}
