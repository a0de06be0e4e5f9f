package ai.garrovio.graph.utils

import ai.garrovio.graph.types.JoinOutputColumn
import ai.garrovio.types.graph.expression.FieldType

/**
 * projectionIndex, type and isJoinColumnKey are nullable, so readers must handle each being absent.
 */
data class JoinOutputColumnInfo(
    val column: JoinOutputColumn,
    val projectionIndex: Int?,
    val type: FieldType?,
    val isJoinColumnKey: Boolean?,
)
