/*
 * Gives query categories a primitive introspection whose default is
 * EnrichmentQueryCategory.DEFAULT, the category a query has when none is set.
 */
package ai.garrovio.enrichment.domain

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object EnrichmentQueryCategoryIntrospection : PrimitiveTypeIntrospection<EnrichmentQueryCategory> {
    override val defaultValue: EnrichmentQueryCategory = EnrichmentQueryCategory.DEFAULT
}
