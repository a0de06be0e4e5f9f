/*
 * Turns field types into JSON schema objects by recursion. Primitives map to a type and sometimes
 * a format, and semantic types take the schema of their primitive. Arrays nest an items schema,
 * and objects nest one property schema per field, carrying that field's description.
 */
package ai.garrovio.types.graph.field.element

import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.FieldElement
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.SemanticType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * JSON schema of an object with these fields, all required, no other properties; [JsonNull] for
 * no fields. Reversed by [convertJsonSchemaToFieldType].
 */
fun List<FieldElement>.convertFieldElementToJsonSchema(): JsonElement =
    if (isEmpty()) JsonNull else ObjectType(toTypedArray()).toJsonSchema(null)

/**
 * Keys go into a LinkedHashMap so the output keeps insertion order: type, then format, then the
 * rest, with description last.
 */
private fun FieldType.toJsonSchema(description: String?): JsonObject {
    val schema = LinkedHashMap<String, JsonElement>()
    fun type(name: String, format: String? = null) {
        schema["type"] = JsonPrimitive(name)
        format?.let { schema["format"] = JsonPrimitive(it) }
    }
    // PrimitiveType.String has no branch of its own; it reaches else and gives {"type":"string"}.
    when (this) {
        PrimitiveType.Integer -> type("integer")
        PrimitiveType.Float -> type("number")
        PrimitiveType.Boolean -> type("boolean")
        PrimitiveType.Date -> type("string", "date")
        PrimitiveType.Time -> type("string", "time")
        PrimitiveType.DateTime -> type("string", "date-time")
        is SemanticType -> return underlyingPrimitive.toJsonSchema(description)
        is ArrayType -> {
            type("array")
            // A null element type writes no items key, and reading the schema back yields
            // ArrayType(null).
            elementType?.let { schema["items"] = it.toJsonSchema(null) }
        }
        is ObjectType -> {
            type("object")
            schema["properties"] = JsonObject(fields.associate { it.name to it.type.toJsonSchema(it.description) })
            // Every field is listed as required and additionalProperties is false, so the schema
            // allows exactly these keys.
            schema["required"] = JsonArray(fields.map { JsonPrimitive(it.name) })
            schema["additionalProperties"] = JsonPrimitive(false)
        }
        else -> type("string")
    }
    // An empty description is treated like no description.
    description?.takeIf { it.isNotEmpty() }?.let { schema["description"] = JsonPrimitive(it) }
    return JsonObject(schema)
}
