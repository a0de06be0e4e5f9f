/*
 * Spaces builds a text of count spaces. Its example nests it in Concat, so two spaces come before
 * "item".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object SpacesFunction : FunctionDeclaration(
    "Spaces", PrimitiveType.String,
    "Returns a text of [count] spaces.",
    listOf(arg("count", "How many spaces.", *INT)),
    listOf(
        ex("Indent", "constant", "Concat(Spaces(2), \"item\")", "\"  item\""),
    ),
)
