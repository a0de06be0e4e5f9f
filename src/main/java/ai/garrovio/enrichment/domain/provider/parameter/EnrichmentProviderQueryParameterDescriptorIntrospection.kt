/*
 * Registers the five fields of a parameter setting with the introspection system, with the manual
 * list registered as a list of FilteringValue. It also supplies the default setting and its
 * builder.
 */
package ai.garrovio.enrichment.domain.provider.parameter

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

object EnrichmentProviderQueryParameterDescriptorIntrospection : TypeIntrospectionBase<EnrichmentProviderQueryParameterDescriptor>() {
    val id = addField(EnrichmentProviderQueryParameterDescriptor::id, EnrichmentProviderQueryParameterIdIntrospection)
    val table = addField(EnrichmentProviderQueryParameterDescriptor::table, NodeReferenceIntrospection)
    val column = addField(EnrichmentProviderQueryParameterDescriptor::column, ColumnReferenceExpressionIntrospection)
    /**
     * The list's element type is described by FilteringValueIntrospection, so each listed value is
     * introspected as a FilteringValue.
     */
    val uiManualList = addField(EnrichmentProviderQueryParameterDescriptor::uiManualList, ListTypeIntrospection(FilteringValueIntrospection))
    val useManualList = addField(EnrichmentProviderQueryParameterDescriptor::useManualList, BooleanTypeIntrospection)

    /**
     * Built from the default id alone, so it has no manual list, the default table and column, and
     * no listed values.
     */
    override val defaultValue = EnrichmentProviderQueryParameterDescriptor(EnrichmentProviderQueryParameterIdIntrospection.defaultValue)
    /**
     * This order, not the constructor's, is the order in which the fields are listed.
     * useManualList comes last here but second in the constructor.
     */
    override val properties = listOf(id, table, column, uiManualList, useManualList)

    override fun createBuilder(value: EnrichmentProviderQueryParameterDescriptor) = EnrichmentProviderQueryParameterDescriptorBuilder(value)
}
