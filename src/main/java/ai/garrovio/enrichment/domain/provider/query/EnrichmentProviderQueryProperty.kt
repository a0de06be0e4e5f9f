/*
 * Describes a value that a query returns and whether it is selected for output. The secondary
 * constructor takes the path as text and has no defaults, so it needs all five arguments.
 * withAttributes matches names exactly. For example, with attributes {"name"} a property named
 * "revenue" becomes unselected and one named "name" becomes selected, while an empty set returns
 * the same instance.
 */
package ai.garrovio.enrichment.domain.provider.query

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.types.graph.expression.FieldType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A value a query returns: the column [name], its [type] and where it sits in the response. */
@Serializable
@SerialName("EnrichmentProviderQueryProperty")
data class EnrichmentProviderQueryProperty(
    val name: String,
    val type: FieldType,
    val path: JsonPathExpression,
    val description: String = "",
    val isSelected: Boolean = true,
) : SupportsIntrospection, TypeKindProvider {
    /** [path] as JSON path text, e.g. "$.company.name". */
    constructor(name: String, type: FieldType, path: String, description: String, isSelected: Boolean) :
        this(name, type, JsonPathExpression(path), description, isSelected)

    override val introspectionDescriptor: EnrichmentProviderQueryPropertyIntrospection get() = EnrichmentProviderQueryPropertyIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    /** Selected when its name is among [attributes]; no attributes keep the selection as it is. */
    fun withAttributes(attributes: Set<String>): EnrichmentProviderQueryProperty =
        if (attributes.isEmpty()) this else copy(isSelected = name in attributes)
}
