package ai.garrovio.graph.utils

import ai.garrovio.graph.types.JoinOutputColumn
import ai.garrovio.types.graph.expression.FieldType

/**
 * index, type and isKey are nullable, so readers must handle each being absent.
 */
data class JoinOutputColumnInfo(
    val outputColumn: JoinOutputColumn,
    val index: Int?,
    val type: FieldType?,
    val isKey: Boolean?,
)
