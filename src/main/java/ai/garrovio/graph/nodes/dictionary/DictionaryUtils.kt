/*
 * Helpers for testing whether cell and filter values are empty, and for finding dictionary results
 * keyed by lists of strings. A lookup first tries an exact key match. When JSON input is allowed,
 * it then scans entries pairwise through compareKeyValues, which decodes JSON-looking strings and
 * compares them structurally.
 */
package ai.garrovio.graph.nodes.dictionary

import ai.garrovio.types.graph.expression.FieldType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Checks only the outer bracket pair, so "{x}" passes even though it does not parse as JSON.
 */
val stringJsonPredicate: (String) -> Boolean = { v ->
    (v.startsWith("{") && v.endsWith("}")) || (v.startsWith("[") && v.endsWith("]"))
}

/**
 * Check if value in a row at filterColumnIndex is empty
 */
fun isValueEmpty(row: List<Pair<FieldType, Any?>>, filterColumnIndex: Int): Boolean {
    // A column index out of range or a null value counts as empty.
    val element = row.getOrNull(filterColumnIndex) ?: return true
    val value = element.second ?: return true

    // Only blank strings count as empty; numbers, booleans and other types never do, even zero.
    return when (value) {
        is String -> value.isBlank()
        else -> false
    }
}

/**
 * Check if filter value is considered empty for dictionary lookup
 */
fun filterValueIsEmpty(value: Any?): Boolean {
    if (value == null) return true
    if (value is String) {
        if (value.isBlank()) return true
        // Empty JSON array or object literals count as empty filters: "[]" does, but "[ ]" does
        // not.
        if (value.length == 2 && (value == "[]" || value == "{}")) return true
    }
    return false
}

fun getOutputValueFromDictionaryWithInputString(
    inputValuesString: List<String>,
    dictionaryEntries: Map<List<String>, ResultWithStatus>,
    mayContainInputJson: Boolean = false
): ResultWithStatus? {
    if (dictionaryEntries.isEmpty()) return null
    if (inputValuesString.isEmpty()) {
        // With no inputs, a result comes back only when the dictionary holds exactly one entry and
        // its key is empty; otherwise null.
        return dictionaryEntries.entries.singleOrNull()?.takeIf { it.key.isEmpty() }?.value ?: return null
    }
    val outputRowByKey = dictionaryEntries[inputValuesString]
    if (outputRowByKey != null) return outputRowByKey

    // The scan runs only if some input looks like JSON. For example, input ["{\"a\":1}"] matches
    // key ["{ \"a\": 1 }"] structurally.
    if(mayContainInputJson && inputValuesString.any { stringJsonPredicate(it) }) {
        val firstDictionaryEntry = dictionaryEntries.entries.first()
        // Key size is checked against the first entry only; later entries of other sizes are still
        // scanned.
        if(inputValuesString.size != firstDictionaryEntry.key.size) return null
        return dictionaryEntries.entries.firstOrNull { e ->
            val key = e.key
            val inputValues = inputValuesString.iterator()
            compareKeyValues(key, inputValues)
        }?.value
    }
    return null
}

fun compareArrayInputValues(
    sourceInputValues: Array<String>,
    targetInputValues: Array<String>,
): Boolean {
    if (sourceInputValues.size != targetInputValues.size) return false
    // Identical arrays return early, before any JSON decoding.
    if (sourceInputValues.contentEquals(targetInputValues)) return true
    return compareInputValues(sourceInputValues.asList(), targetInputValues.asList())
}

fun compareInputValues(
    sourceInputValues: List<String>,
    targetInputValues: List<String>,
): Boolean {
    return compareKeyValues(sourceInputValues, targetInputValues.iterator())
}

/**
 * Compares values pairwise; JSON-looking values are compared structurally,
 * and keys without a matching target value only match when empty.
 */
private fun compareKeyValues(source: List<String>, target: Iterator<String>): Boolean {
    val json = Json
    source.forEach { key ->
        if (!target.hasNext()) {
            // When the source is longer than the target, extra key parts match only if they are
            // empty strings.
            if (key != "") return false
        } else {
            val targetValue = target.next()
            if (key != targetValue) {
                // Unequal strings still match when both look like JSON and decode to equal
                // JsonElements, so whitespace and object key order are ignored.
                if (key.length > 1 && stringJsonPredicate(key)) {
                    if (targetValue.length > 1 && stringJsonPredicate(targetValue)) {
                        try {
                            val keyJson = json.decodeFromString(JsonElement.serializer(), key)
                            val targetJson = json.decodeFromString(JsonElement.serializer(), targetValue)
                            if (keyJson != targetJson) {
                                return false
                            }
                        } catch (e: Exception) {
                            return false
                        }
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            }
        }
    }
    return true
}
