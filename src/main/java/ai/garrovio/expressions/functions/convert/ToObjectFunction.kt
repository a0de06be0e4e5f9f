/*
 * Declares ToObject for String or object input. The result is typed ObjectType.empty unless infer
 * finds an ObjectType argument, in which case that type and its fields are kept.
 * inferReturnTypeByField applies the same rule to a column's type, so an expression and a column
 * of the same type agree. A String in either case gives ObjectType.empty, because the fields of
 * parsed JSON text are unknown before running.
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.IGarrovioField

object ToObjectFunction : FunctionDeclaration(
    "ToObject", ObjectType.empty,
    "Converts [value] to an object. An object stays as it is and a text holding a JSON object is parsed.",
    listOf(arg("value", "The value to convert.", PrimitiveType.String, ObjectType.empty)),
    listOf(
        ex("JSON text", "payload is the text {\"a\":1}", "ToObject(payload)", "an object with the field a"),
    ),
    infer = { it[0] as? ObjectType ?: ObjectType.empty },
) {
    /** The object type a column converts to: its own type for an object column, else an object of unknown fields. */
    fun inferReturnTypeByField(field: IGarrovioField): ExpressionType = field.type as? ObjectType ?: ObjectType.empty
}
