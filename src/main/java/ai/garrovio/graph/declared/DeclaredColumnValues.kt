/*
 * Pairs a declared source column with its compiled field values and supplies both to a hashed id.
 */
package ai.garrovio.graph.declared

import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

data class DeclaredColumnValues(
    val sourceColumn: DeclaredColumnReferenceExpression,
    val values: List<CompiledField>,
) : ProvidesHashedId {
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(sourceColumn)

        // Values are appended in list order, after the source column.
        values.forEach {
            builder.appendHash(it)
        }
    }
}
