/*
 * Collects a result's output fields in order, together with a metadata builder for each, and lets
 * callers schedule fields to be added only after a given number of direct appends. Each direct
 * append advances a shared counter. After each one, any actions registered for the new counter
 * value run, so deferred fields slot in right behind the append that triggers them. Meta-only
 * entries get a metadata builder but never join the output list or move the counter.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.field.FieldInfoBuilder
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus.Deleted
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus.Unaltered
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus.Used
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

class ResultFieldsCollectionBuilder {
    private val resultFields: MutableList<CompiledField> = mutableListOf()
    private val resultNames: MutableSet<String> = linkedSetOf()
    private val fieldsMetaInfo: MutableList<FieldInfoBuilder> = mutableListOf()
    private val fieldsMetaInfoMap: MutableMap<CompiledField, FieldInfoBuilder> = linkedMapOf()
    /**
     * Deferred actions keyed by the counter value at which they fire; entries whose key is never
     * reached never run.
     */
    private val postponedAppendings: MutableMap<Int, MutableList<() -> FieldInfoBuilder>> = linkedMapOf()
    /**
     * Counts only direct appends, so deferred appends don't shift the positions that other
     * deferred actions wait for.
     */
    private var appendingsCounter: Int = 0

    fun appendName(name: String): FieldInfoBuilder {
        val compiledField = CompiledField(name, PrimitiveType.String)
        return append(compiledField, NodeId.Empty, Unaltered)
    }

    fun append(compiledField: CompiledField, table: NodeId, modificationStatus: FieldModificationStatus, wasPostponed: Boolean = false): FieldInfoBuilder {

        if (resultFields.isEmpty())
            postponedAppendings.remove(0)?.forEach { it() }
        resultFields.add(compiledField)
        resultNames.add(compiledField.name)
        if (!wasPostponed) ++appendingsCounter

        // The index is the metadata list size, so meta-only entries take slots too: after two
        // appends and one appendOnlyMeta, the next builder gets index 3.
        val newBuilder = FieldInfoBuilder.fromCompiledField(fieldsMetaInfo.size, compiledField, modificationStatus).apply { addTable(table) }
        fieldsMetaInfo.add(newBuilder)
        fieldsMetaInfoMap[compiledField] = newBuilder
        // Removing the list before running it keeps a deferred append, which re-enters this
        // method, from firing the same list again. Example: with emitAt 2, the action fires after
        // the second direct append, so its field lands third.
        postponedAppendings.remove(appendingsCounter)?.forEach { it() }
        return newBuilder
    }

    fun appendOnlyMeta(compiledField: CompiledField, table: NodeId, modificationStatus: FieldModificationStatus): FieldInfoBuilder {

        val newBuilder = FieldInfoBuilder.fromCompiledField(fieldsMetaInfo.size, compiledField, modificationStatus).addTable(table).setPreviewOnly()
        fieldsMetaInfo.add(newBuilder)
        fieldsMetaInfoMap[compiledField] = newBuilder
        return newBuilder
    }

    fun postponedAppend(compiledField: CompiledField, table: NodeId, modificationStatus: FieldModificationStatus, emitAt: Int?): Unit =
        postpone(emitAt) { append(compiledField, table, modificationStatus, it) }

    fun postponedAppendOnlyMeta(compiledField: CompiledField, table: NodeId, modificationStatus: FieldModificationStatus, emitAt: Int?): Unit =
        postpone(emitAt) { appendOnlyMeta(compiledField, table, modificationStatus) }

    // Runs right away when emitAt is null or 0, otherwise once appendingsCounter reaches emitAt.
    private fun postpone(emitAt: Int?, appendAction: (wasPostponed: Boolean) -> FieldInfoBuilder) {
        if (emitAt == null || emitAt == 0)
            appendAction(false)
        else
            postponedAppendings.getOrPut(emitAt) { mutableListOf() }.add { appendAction(true) }
    }

    /**
     * Throws NullPointerException when the field was never passed to append or appendOnlyMeta.
     */
    fun fieldInfoBuilder(compiledField: CompiledField): FieldInfoBuilder =
        fieldsMetaInfoMap[compiledField]!!

    fun setFieldIsUsed(name: String, table: NodeId) {
        // Only the first builder matching both name and table is marked, and a Deleted status is
        // kept.
        fieldsMetaInfo.firstOrNull { it.name == name && table in it.tableSet }?.let { field ->
            if (field.modificationStatus != Deleted) field.modificationStatus = Used
        }
    }

    fun getResultCompiledFields(): List<CompiledField> = resultFields

    /**
     * When names repeat, the last field with that name wins.
     */
    fun getResultFieldsMap(): Map<String, CompiledField> = resultFields.associateBy { it.name }

    fun isDuplicateOutputName(name: String): Boolean = name in resultNames

    fun isDuplicateColumnId(id: String): Boolean = resultFields.any { it.id == id }

    fun getResultFieldNames(): Set<String> = resultNames

    fun buildFieldInfoCollection(): List<FieldInfo> = fieldsMetaInfo.map { it.build() }

    fun generateFieldDeclaration(name: String, columnType: FieldType = PrimitiveType.default, format: String = ""): FieldDeclaration {
        val takenNames = getResultFieldNames()
        val newName = NameUtils.generateName(name, takenNames, 1)
        val compiledField = CompiledField(newName, columnType, format)
        // Registered with no table and as Unaltered; the returned declaration takes its name from
        // the builder.
        val appendedField = append(compiledField, NodeId.Empty, Unaltered)
        return FieldDeclaration(appendedField.name, columnType, compiledField.format ?: "", compiledField.id)
    }
}
