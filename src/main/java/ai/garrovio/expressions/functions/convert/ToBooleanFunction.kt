/*
 * Declares ToBoolean, which accepts only String, Integer, Float and Boolean arguments and has a
 * fixed Boolean result. Text matching ignores case, so "Yes" gives true. A number is true unless
 * it is 0, so 0 gives false, and unmatched text gives null.
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object ToBooleanFunction : FunctionDeclaration(
    "ToBoolean", PrimitiveType.Boolean,
    "Converts [value] to a boolean. The texts \"true\", \"yes\" and \"1\" give true, and \"false\", \"no\" and \"0\" false, in any case; a number is true when it is not 0. Anything else gives null.",
    listOf(arg("value", "The value to convert.", PrimitiveType.String, PrimitiveType.Integer, PrimitiveType.Float, PrimitiveType.Boolean)),
    listOf(
        ex("Text", "answer is \"Yes\"", "ToBoolean(answer)", "true"),
        ex("Number", "flag is 0", "ToBoolean(flag)", "false"),
    ),
)
