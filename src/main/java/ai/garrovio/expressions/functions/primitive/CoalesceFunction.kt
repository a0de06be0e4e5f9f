/*
 * Coalesce tries its values in order and returns the first one that is not null. With mobile null,
 * phone is picked before the "none" fallback is reached. common() finds the single type the values
 * share.
 */
package ai.garrovio.expressions.functions.primitive

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object CoalesceFunction : FunctionDeclaration(
    "Coalesce", AnyType,
    "Returns the first of [values] that is not null, or null when all are null. The values must share a common type.",
    listOf(varg("values", "The values to try, in order.", *ANY)),
    listOf(
        ex("Fallback phone", "mobile is null, phone is \"555-0100\"", "Coalesce(mobile, phone, \"none\")", "\"555-0100\""),
    ),
    infer = common(),
)
