/*
 * Holds how a node fills one provider query parameter, and is serialized with the node. Its
 * builder edits all five fields, and its introspection registers them. manualListValues drops
 * entries whose sent value is blank and keeps only the first of each repeated value. For example,
 * [(A,x), (B,blank), (C,x), (D,y)] gives [(A,x), (D,y)]. fromEnrichmentQueryParameter builds the
 * initial setting from a query's declared filter.
 */
package ai.garrovio.enrichment.domain.provider.parameter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.types.identifiers.EnrichmentProviderQueryParameterId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A node's setting of one query parameter: a [column] of [table], or, with [useManualList], the
 * values listed in [uiManualList].
 */
@Serializable
@SerialName("EnrichmentProviderQueryParameterDescriptor")
data class EnrichmentProviderQueryParameterDescriptor(
    val id: EnrichmentProviderQueryParameterId,
    val useManualList: Boolean = false,
    val table: NodeReference = NodeReferenceIntrospection.defaultValue,
    val column: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
    val uiManualList: List<FilteringValue> = emptyList(),
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: EnrichmentProviderQueryParameterDescriptorIntrospection
        get() = EnrichmentProviderQueryParameterDescriptorIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    /** The listed values that carry a value, each value once, in list order. */
    fun manualListValues(): List<FilteringValue> =
        uiManualList.filter { it.enrichmentSpecificValue.isNotBlank() }.distinctBy { it.enrichmentSpecificValue }

    /**
     * Only the id and isValueStatic carry over from the filter. The filter's input type, value
     * type, required flag and value limit are not stored in the setting, and table and column
     * start at their defaults.
     */
    companion object {
        /** The initial setting of a parameter the query declares: listed values for static ones. */
        fun fromEnrichmentQueryParameter(parameter: EnrichmentProviderQueryFilter) =
            EnrichmentProviderQueryParameterDescriptor(parameter.id, useManualList = parameter.isValueStatic)
    }
}
