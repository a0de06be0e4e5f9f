/*
 * Walks a path through nested object and array types one element at a time, and falls back to the
 * declared type at the first step that does not resolve.
 */
package ai.garrovio.types.graph.expression

/**
 * Type of the value found at [pathElements] (object field names; `*` or an index for array items)
 * inside a value of [originalFieldType]. When the path does not lead to a known type, the
 * [declaredFieldType] is kept.
 */
fun getResultFieldType(pathElements: List<String>, declaredFieldType: FieldType, originalFieldType: FieldType): FieldType {
    var current: FieldType? = originalFieldType
    for (element in pathElements) {
        // For example, the path ["a", "*"] on Object(a: Array(Integer)) gives Integer, while ["a",
        // "x"] gives the declared type.
        current = when (val type = current) {
            is ObjectType -> type.fields.firstOrNull { it.name == element }?.type
            is ArrayType -> type.elementType.takeIf { element == "*" || element.toIntOrNull() != null }
            else -> null
        } ?: return declaredFieldType
    }
    return current ?: declaredFieldType
}
