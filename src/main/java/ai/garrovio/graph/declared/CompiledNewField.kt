package ai.garrovio.graph.declared

import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.types.graph.field.CompiledField

open class CompiledNewField(
    val newField: CompiledField?,

    /**
     * if [replacedFieldName] is equal to a name than its field must be overwritten instead of adding
     */
    val replacedFieldName: String?,
    val value: DeclaredValueExpression?,
    val putAt: Int? = null
) {
    /**
     * True whenever replacedFieldName is set; the named field is then replaced instead of added.
     */
    val overwrite = replacedFieldName != null
}
