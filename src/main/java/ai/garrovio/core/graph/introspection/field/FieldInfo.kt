package ai.garrovio.core.graph.introspection.field

import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.field.IGarrovioField
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A field of a node's preview: position, type, format ([metaInfo]), how the node changed it, the
 * input tables it comes from and, for a renamed or retyped field, its old name and type.
 */
@Serializable
@SerialName("FieldInfo")
data class FieldInfo(
    override val id: String,
    val position: Int,
    override val name: String,
    override val type: FieldType,
    val metaInfo: String? = null,
    val modificationStatus: FieldModificationStatus = FieldModificationStatus.Unaltered,
    val tables: List<NodeId> = emptyList(),
    /** Shown in the preview only, not part of the node's output. */
    val previewOnly: Boolean = false,
    val typeChanged: Boolean = false,
    val nameChanged: Boolean = false,
    val oldName: String = name,
    val oldType: FieldType? = null,
    /** The sort applied on this field by a sort node. */
    val sortKind: SortKind? = null,
) : IGarrovioField
