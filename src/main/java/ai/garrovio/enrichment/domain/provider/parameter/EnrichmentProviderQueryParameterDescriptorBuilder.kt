/*
 * Edits every field of a parameter setting through the builder machinery and rebuilds the setting
 * from those fields.
 */
package ai.garrovio.enrichment.domain.provider.parameter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.types.identifiers.EnrichmentProviderQueryParameterId

@ElementBuilderMarker
class EnrichmentProviderQueryParameterDescriptorBuilder(value: EnrichmentProviderQueryParameterDescriptor) :
    ElementBuilder<EnrichmentProviderQueryParameterDescriptor>(value, EnrichmentProviderQueryParameterDescriptorIntrospection) {
    var id: EnrichmentProviderQueryParameterId by TPropertyDelegate()
    var useManualList: Boolean by TPropertyDelegate()
    var table: NodeReference by TPropertyDelegate()
    var column: ColumnReferenceExpression by TPropertyDelegate()
    var uiManualList: List<FilteringValue> by TPropertyDelegate()

    /**
     * All five fields are read back from the delegates, so an edit to any one of them yields a new
     * setting. When there are no changes, the base setting is returned as it is.
     */
    override fun build(): EnrichmentProviderQueryParameterDescriptor =
        if (hasChanges()) EnrichmentProviderQueryParameterDescriptor(id, useManualList, table, column, uiManualList) else baseElement
}
