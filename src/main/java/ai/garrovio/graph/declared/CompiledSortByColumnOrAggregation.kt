/*
 * Describes a sort whose target is a declared column or an aggregation string, both nullable, and
 * can narrow itself to a column-only CompiledSortBy when a column is present.
 */
package ai.garrovio.graph.declared

import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.introspection.kind.enums.SpecialValuesLocation
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.enums.introspection.SpecialValuesLocationIntrospection
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

data class CompiledSortByColumnOrAggregation(
    val targetColumn: DeclaredColumnReferenceExpression?,
    val targetAggregation: String?,
    val sortKind: SortKind,
    val specialValuesLocation: SpecialValuesLocation = SpecialValuesLocationIntrospection.defaultValue,
) : ProvidesHashedId {
    /**
     * Returns null whenever targetColumn is null, such as an aggregation-only sort; otherwise it
     * copies column, kind and location and drops targetAggregation.
     */
    fun toCompiledSortBy(): CompiledSortBy? =
        if (targetColumn != null) {
            CompiledSortBy(
                targetColumn = targetColumn,
                sortKind = sortKind,
                specialValuesLocation = specialValuesLocation,
            )
        } else null

    /**
     * As in CompiledSortBy, specialValuesLocation is left out of the hash; both nullable targets
     * go to the builder before the sort kind.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(targetColumn)
        builder.appendHash(targetAggregation)
        builder.appendHash(sortKind)
    }
}
