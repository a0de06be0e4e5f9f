/*
 * Text column serialized under the type name string; it also holds non-text fields whose typed
 * cells could not be kept.
 */
package ai.garrovio.core.table

import ai.garrovio.core.graph.introspection.field.FieldInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("string")
data class StringTableColumn(override val fieldInfo: FieldInfo, override val values: List<String?>) : TableColumn() {
    override fun withFieldInfo(fieldInfo: FieldInfo) = copy(fieldInfo = fieldInfo)
}
