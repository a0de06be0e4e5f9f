/*
 * RowNum takes no arguments and is declared with pure = false, because its result depends on the
 * row's 1-based position in the table, such as 3 for the third row.
 */
package ai.garrovio.expressions.functions.primitive

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object RowNumFunction : FunctionDeclaration(
    "RowNum", PrimitiveType.Integer,
    "Returns the position of the current row in the table, starting from 1.",
    emptyList(),
    listOf(
        ex("Numbering", "third row of the table", "RowNum()", "3"),
    ),
    pure = false,
)
