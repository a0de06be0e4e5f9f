package ai.garrovio.core.highlighter

import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.types.graph.expression.FieldType

/**
 * Error when a filter kind does not suit the column type; a null column type prints as "null".
 */
data class InvalidFilterOperation(val filterKind: FilterKind, val columnType: FieldType?, val value: String) : ErrorHighlighter("Filter $filterKind does not fit column type $columnType (value $value)")
