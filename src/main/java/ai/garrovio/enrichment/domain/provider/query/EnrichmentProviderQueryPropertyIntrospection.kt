/*
 * Registers the five fields of an output property, each with its field type, and supplies the
 * default property and its builder.
 */
package ai.garrovio.enrichment.domain.provider.query

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.expressions.parser.domain.json.JsonPathExpressionIntrospection

object EnrichmentProviderQueryPropertyIntrospection : TypeIntrospectionBase<EnrichmentProviderQueryProperty>() {
    val name = addField(EnrichmentProviderQueryProperty::name, StringTypeIntrospection)
    val type = addField(EnrichmentProviderQueryProperty::type, FieldTypeIntrospection)
    val path = addField(EnrichmentProviderQueryProperty::path, JsonPathExpressionIntrospection)
    val description = addField(EnrichmentProviderQueryProperty::description, StringTypeIntrospection)
    val isSelected = addField(EnrichmentProviderQueryProperty::isSelected, BooleanTypeIntrospection)

    /**
     * Only the name, type and path are given; description keeps its default and isSelected keeps
     * its default of true.
     */
    override val defaultValue = EnrichmentProviderQueryProperty(
        "", FieldTypeIntrospection.defaultValue, JsonPathExpressionIntrospection.defaultValue,
    )
    override val properties = listOf(name, type, path, description, isSelected)

    override fun createBuilder(value: EnrichmentProviderQueryProperty) = EnrichmentProviderQueryPropertyBuilder(value)
}
