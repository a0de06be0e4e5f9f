/*
 * If chooses between two results by a Boolean condition, and a null condition counts as not true.
 * else defaults to the expression text null, so If(c, x) yields null whenever c fails.
 */
package ai.garrovio.expressions.functions.primitive

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

/**
 * The 1 passed to common matches the position of then in the argument list. The Boolean condition
 * at position 0 is not one of the results.
 */
object IfFunction : FunctionDeclaration(
    "If", AnyType,
    "Returns [then] when [condition] is true and [else] otherwise (also when the condition is null). Both results must share a common type.",
    listOf(
        arg("condition", "The condition to test.", *BOOL),
        arg("then", "The result when the condition is true.", *ANY),
        arg("else", "The result when the condition is not true.", *ANY, default = "null"),
    ),
    listOf(
        ex("Label", "price is 120", "If(price > 100, \"high\", \"low\")", "\"high\""),
        ex("Nested", "score is 55", "If(score >= 80, \"A\", If(score >= 50, \"B\", \"C\"))", "\"B\""),
    ),
    infer = common(1),
)
