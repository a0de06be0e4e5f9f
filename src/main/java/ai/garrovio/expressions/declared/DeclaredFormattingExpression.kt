/*
 * Holds a compiled formatting option. Unlike the other declared expressions it has no appendHash,
 * so it contributes nothing to hashed ids. empty leaves every parsed part null.
 */
package ai.garrovio.expressions.declared

import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.types.graph.expression.ExpressionType

/**
 * A compiled formatting option: the enum literal or the quoted custom format, the enum type it
 * was checked against and the timezone name.
 */
data class DeclaredFormattingExpression(
    val rawExpression: String,
    val parsedExpression: TypedGarrovioExpression?,
    val expectedType: ExpressionType?,
    val timezone: String?,
) {
    companion object {
        val empty = DeclaredFormattingExpression("", null, null, null)
    }
}
