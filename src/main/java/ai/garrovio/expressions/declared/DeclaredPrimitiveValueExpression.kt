/*
 * Turns a literal's text into a value of the requested column type, holding null when the text
 * does not convert. Types without a case of their own keep the untrimmed text.
 */
package ai.garrovio.expressions.declared

import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.tools.datetime.parseDate
import ai.garrovio.tools.datetime.parseDateTime
import ai.garrovio.tools.datetime.parseTime
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType

/** A literal cell value read as a column type; [value] is null when the text is not a valid value of that type. */
data class DeclaredPrimitiveValueExpression(val value: Any?) {
    companion object {
        fun parsePrimitiveValueOrNull(expr: PrimitiveValueExpression, type: FieldType): DeclaredPrimitiveValueExpression {
            // Parsing uses the trimmed text, but strings keep the text as written, including any
            // spaces.
            val text = expr.expression.trim()
            val value: Any? = when (type) {
                PrimitiveType.String -> expr.expression
                // Integers are read as Long and floats as Double, so "42 " gives 42L and "4.2x"
                // gives null.
                PrimitiveType.Integer -> text.toLongOrNull()
                PrimitiveType.Float -> text.toDoubleOrNull()
                // Lowercasing first lets "TRUE" pass the strict check. Anything other than true or
                // false, such as "yes", gives null.
                PrimitiveType.Boolean -> text.lowercase().toBooleanStrictOrNull()
                PrimitiveType.Date -> text.parseDate()
                PrimitiveType.Time -> text.parseTime()
                PrimitiveType.DateTime -> text.parseDateTime()
                else -> expr.expression
            }
            return DeclaredPrimitiveValueExpression(value)
        }
    }
}
