/*
 * Describes a parameter that a provider query declares: where its values come from, their type,
 * whether the parameter is required, and how many values may be given.
 */
package ai.garrovio.enrichment.domain.provider.parameter

import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.EnrichmentProviderQueryParameterId

/**
 * A parameter that a provider query declares. A static parameter takes listed values rather than a
 * column; [maxAmountOfValues] -1 is no limit on how many.
 */
data class EnrichmentProviderQueryFilter(
    val id: EnrichmentProviderQueryParameterId,
    val inputType: EnrichmentProviderParameterInputType = EnrichmentProviderParameterInputType.ValueList,
    val parameterType: FieldType = PrimitiveType.String,
    val isRequired: Boolean = false,
    val isValueStatic: Boolean = false,
    val maxAmountOfValues: Int = -1,
) {
    companion object {
        /**
         * Every field except the id takes its default: a value list of strings, optional, not
         * static, and with no limit.
         */
        val empty = EnrichmentProviderQueryFilter(EnrichmentProviderQueryParameterId(""))
    }
}
