package ai.garrovio.expressions.parser.domain.json.jsonpath

import ai.garrovio.expressions.parser.domain.json.JsonPath
import ai.garrovio.types.graph.expression.FieldElement
import ai.garrovio.types.graph.expression.FieldType

/** The field [parsed] selects in [targetType], named by its last field ([defaultName] if none); null when absent. */
fun jsonType(targetType: FieldType, defaultName: String, parsed: JsonPath): FieldElement? =
    parsed.resolveType(targetType)?.let { FieldElement(parsed.lastFieldName ?: defaultName, it) }
