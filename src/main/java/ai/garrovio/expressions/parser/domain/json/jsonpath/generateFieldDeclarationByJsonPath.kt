package ai.garrovio.expressions.parser.domain.json.jsonpath

import ai.garrovio.expressions.parser.domain.json.JsonPath
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Name and type of the column a JSON path extracts from column [columnName] of [columnType]: the
 * last field name of the path (the column's own for the root) and the selected type (the
 * default type when the path does not resolve).
 */
fun generateFieldDeclarationByJsonPath(parsed: JsonPath?, columnName: String, columnType: FieldType): Pair<String, FieldType> =
    (parsed?.lastFieldName ?: columnName) to (if (parsed == null) PrimitiveType.default else parsed.resolveType(columnType) ?: PrimitiveType.default)
