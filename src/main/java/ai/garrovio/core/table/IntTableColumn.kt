/*
 * Column of integer values kept as Long, serialized under the type name int; missing cells are
 * null.
 */
package ai.garrovio.core.table

import ai.garrovio.core.graph.introspection.field.FieldInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("int")
data class IntTableColumn(override val fieldInfo: FieldInfo, override val values: List<Long?>) : TableColumn() {
    override fun withFieldInfo(fieldInfo: FieldInfo) = copy(fieldInfo = fieldInfo)
}
