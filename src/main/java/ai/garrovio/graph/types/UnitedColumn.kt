/*
 * Holds one output column name together with the input node columns that feed it and a check flag,
 * serialized with kotlinx.serialization. Introspection metadata comes from the shared
 * UnitedColumnIntrospection object, and combined type resolution is passed to the UnionNodeUtils
 * extension on the input list.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.graph.utils.UnionNodeUtils
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes the serialized type name to UnitedColumn, so moving or renaming the class
 * does not change stored data.
 */
@Serializable
@SerialName("UnitedColumn")
data class UnitedColumn(
    val outputColumn: String,
    val inputColumns: List<NodeColumn>,
    val isChecked: Boolean = true,
) : SupportsIntrospection,
    TypeKindProvider {

    /**
     * Each instance returns the same singleton descriptor, so property metadata is shared by all
     * instances and not stored per instance.
     */
    override val introspectionDescriptor get() = UnitedColumnIntrospection

    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    // Resolves the combined column type from all input columns.
    internal fun type(
        allFields: Map<NodeId, Map<String, CompiledField>?>,
        additionalInputProcessing: (NodeColumn) -> Unit = {},
    ): UnionNodeUtils.UnionColumnType = with(UnionNodeUtils) { inputColumns.type(allFields, additionalInputProcessing) }
}
