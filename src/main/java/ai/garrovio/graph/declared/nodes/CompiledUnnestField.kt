/*
 * Groups a source column reference, a JSON path expression, a target compiled field and an expand
 * flag into one immutable value with data-class equality and copy.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredJsonPathExpression
import ai.garrovio.types.graph.field.CompiledField

data class CompiledUnnestField(
    val sourceColumn: DeclaredColumnReferenceExpression,
    val jsonPath: DeclaredJsonPathExpression,
    val targetField: CompiledField,
    val shouldExpand: Boolean
)
