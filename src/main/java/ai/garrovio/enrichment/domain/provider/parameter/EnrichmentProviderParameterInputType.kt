package ai.garrovio.enrichment.domain.provider.parameter

/** How a query parameter gets its values. */
enum class EnrichmentProviderParameterInputType {
    /** A column of the node's input table. */
    ColumnSelector,
    /** Values the user lists by hand. */
    ValueList,
}
