/*
 * Reads a JSON schema back into a FieldType, choosing by the type keyword and, for strings, by the
 * format; it recurses into items and properties. Semantic types do not survive the round trip:
 * they come back as their primitive.
 */
package ai.garrovio.types.graph.field.element

import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.FieldElement
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Field type described by a JSON schema: objects with their properties (and descriptions),
 * arrays with their items, strings by format. A `["x", "null"]` type counts as x; anything
 * unknown is a string.
 */
fun JsonElement.convertJsonSchemaToFieldType(): FieldType {
    // A schema that is not an object, such as true, null or an array, reads as String.
    val schema = this as? JsonObject ?: return PrimitiveType.String
    // For example, {"type": ["null", "integer"]} gives integer, because the first entry that is
    // not "null" wins; a missing type next to a properties object counts as an object.
    val type = when (val t = schema["type"]) {
        is JsonPrimitive -> t.contentOrNull
        is JsonArray -> t.map { it.jsonPrimitive.contentOrNull }.firstOrNull { it != "null" }
        else -> if (schema["properties"] is JsonObject) "object" else null
    }
    // The property order of the JSON object becomes the field order, and types such as string fall
    // through to the format check.
    return when (type) {
        "integer" -> PrimitiveType.Integer
        "number" -> PrimitiveType.Float
        "boolean" -> PrimitiveType.Boolean
        "array" -> ArrayType(schema["items"]?.convertJsonSchemaToFieldType())
        "object" -> ObjectType((schema["properties"] as? JsonObject).orEmpty().map { (name, property) ->
            FieldElement(name, property.convertJsonSchemaToFieldType(), ((property as? JsonObject)?.get("description") as? JsonPrimitive)?.contentOrNull)
        }.toTypedArray())
        else -> when ((schema["format"] as? JsonPrimitive)?.contentOrNull) {
            "date" -> PrimitiveType.Date
            "time" -> PrimitiveType.Time
            "date-time" -> PrimitiveType.DateTime
            else -> PrimitiveType.String
        }
    }
}
