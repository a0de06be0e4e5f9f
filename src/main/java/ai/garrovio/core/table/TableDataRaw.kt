package ai.garrovio.core.table

import ai.garrovio.core.graph.introspection.field.FieldInfo
import kotlinx.serialization.Serializable

/** Table data as text: the fields and, for each row, one text per field. */
@Serializable
data class TableDataRaw(val fields: List<FieldInfo>, val rows: List<List<String?>>)
