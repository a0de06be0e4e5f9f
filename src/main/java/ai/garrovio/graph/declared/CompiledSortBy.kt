/*
 * Describes a sort on one declared column, giving a sort kind and a special-values location that
 * falls back to the introspection default when omitted.
 */
package ai.garrovio.graph.declared

import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.introspection.kind.enums.SpecialValuesLocation
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.enums.introspection.SpecialValuesLocationIntrospection
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

data class CompiledSortBy(
    val targetColumn: DeclaredColumnReferenceExpression,
    val sortKind: SortKind,
    val specialValuesLocation: SpecialValuesLocation = SpecialValuesLocationIntrospection.defaultValue,
) : ProvidesHashedId {
    /**
     * Only the target column and sort kind feed the hash, so two sorts that differ only in
     * specialValuesLocation produce the same hashed id.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(targetColumn)
        builder.appendHash(sortKind)
    }
}
