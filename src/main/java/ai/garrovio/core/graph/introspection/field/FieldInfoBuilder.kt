/*
 * A mutable counterpart of FieldInfo that collects source tables and change flags while a node
 * compiles. build copies everything into an immutable FieldInfo, with index becoming position.
 * fromCompiledField seeds it from a compiled field, and its format becomes metaInfo.
 */
package ai.garrovio.core.graph.introspection.field

import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

/** Mutable [FieldInfo] while a node compiles; the setters return the builder. */
class FieldInfoBuilder(
    val id: String,
    val index: Int,
    val name: String,
    val type: FieldType,
    var metaInfo: String? = null,
    var modificationStatus: FieldModificationStatus = FieldModificationStatus.Unaltered,
) {
    /**
     * A linked set keeps the order in which tables are first added and drops duplicates. build
     * turns it into the tables list.
     */
    val tableSet: MutableSet<NodeId> = linkedSetOf()
    var previewOnly = false
    var typeChanged = false
    var nameChanged = false
    /**
     * Defaults to the name given at construction, so an unrenamed field has an old name equal to
     * its name.
     */
    var oldName: String = name
    var oldType: FieldType? = null
    var sortKind: SortKind? = null

    fun addTable(table: NodeId) = apply { tableSet.add(table) }
    /**
     * The chained setters return the builder via apply. nameChanged, oldType and sortKind have no
     * chained setter and are assigned directly.
     */
    fun setPreviewOnly() = apply { previewOnly = true }
    fun setTypeChanged(changed: Boolean = true) = apply { typeChanged = changed }
    fun setOldName(name: String) = apply { oldName = name }

    /**
     * The arguments follow FieldInfo's constructor order, so reordering either side silently swaps
     * values of the same type.
     */
    fun build() = FieldInfo(
        id, index, name, type, metaInfo, modificationStatus, tableSet.toList(),
        previewOnly, typeChanged, nameChanged, oldName, oldType, sortKind,
    )

    companion object {
        // The status is given by the caller. The compiled field's format fills metaInfo, and its
        // id, name and type are copied as is.
        fun fromCompiledField(index: Int, field: CompiledField, status: FieldModificationStatus) =
            FieldInfoBuilder(field.id, index, field.name, field.type, field.format, status)
    }
}
