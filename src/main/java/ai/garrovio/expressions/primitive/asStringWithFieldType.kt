/*
 * Formats a cell value by its field type, with a plain-function twin for Java callers.
 */
package ai.garrovio.expressions.primitive

import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import java.math.BigDecimal

/**
 * Renders a cell value as the text a user types for it in a dictionary: null as "null", numbers
 * without a needless fraction, booleans in lower case.
 */
fun Any?.asStringWithFieldType(type: FieldType): String = when {
    this == null -> "null"
    // The Integer check comes first, so under an Integer type any number is truncated toward zero
    // by toLong, and 3.9 renders as 3.
    this is Number && type == PrimitiveType.Integer -> toLong().toString()
    // A Float first passes through its own string, so 0.1f stays 0.1. Next, 100.0 becomes 100
    // through stripTrailingZeros, and toPlainString avoids 1E+2. NaN and Infinity keep their plain
    // text.
    this is Number && (type == PrimitiveType.Float || this is Double || this is Float) ->
        (if (this is Float) toString().toDouble() else toDouble()).let { if (it.isFinite()) BigDecimal(it.toString()).stripTrailingZeros().toPlainString() else it.toString() }
    else -> toString()
}

@JvmName("asStringWithFieldTypeOf")
fun asStringWithFieldType(value: Any?, type: FieldType): String = value.asStringWithFieldType(type)
