/*
 * Projects the fields of one input node into a reordered, renamed or partly deleted set of
 * columns, and keeps that projection in step as the input's fields change. projectedFieldsSlice is
 * the visible ordered list, matched to input fields by oldName. savedProjectedFields is a memory
 * keyed by source field id that records each field's projection and position, so renamed or
 * vanished input fields can be matched or restored later. afterConnect seeds the slice from a
 * newly connected input, afterChange writes slice edits back into memory, and updateWhenCompiling
 * reconciles slice and memory against the input's current fields. compile and
 * applyOnSiteCalculation then apply the slice to schema and cells, while the remaining helpers
 * turn column ids and moves into slice positions.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.ListShouldNotBeEmptyError
import ai.garrovio.core.highlighter.MissedField
import ai.garrovio.core.highlighter.UnusedField
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.core.table.isNullOrEmpty
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifySliceFieldsNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.nodes.DeclaredSliceFieldsNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.UpdatableCompilableNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.introspection.SliceFieldsNodeIntrospection
import ai.garrovio.graph.types.ProjectedField
import ai.garrovio.graph.types.SavedProjectedField
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Memory entries are looked up by source field id and, in several places, by equality of the whole
 * ProjectedField; where several entries are equal, the last one in the list wins.
 */
@Serializable
@SerialName("SliceFieldsNode")
data class SliceFieldsNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val projectedFieldsSlice: List<ProjectedField> = emptyList(),
    internal val savedProjectedFields: List<SavedProjectedField> = emptyList(),
) : CleanupNode,
    OnSiteCalculationNode,
    UpdatableCompilableNode {
    companion object {
        private val logger = KotlinLogging.logger { }
    }

    val projectedFieldsSliceSize
        get() = projectedFieldsSlice.size

    override val introspectionDescriptor: SliceFieldsNodeIntrospection
        get() = SliceFieldsNodeIntrospection

    /**
     * Compiles the input reference, the memory and each slice entry, emitting output fields and
     * highlighters, then wraps the collected results in a DeclaredSliceFieldsNode.
     */
    override fun compile(commitContext: CommitContext): DeclaredSliceFieldsNode {
        val node = this
        val inputNodeId = node.inputNode.nodeId
        return commitContext.addNode(node) {
            // The input table and its field map are compiled first because every slice entry is
            // resolved against parentFields by name.
            val (mainTable, parentFields) = elementScope(introspectionDescriptor.inputNode) {
                val mainTableTemp = compileNodeReference(node.inputNode)
                val parentFieldsTemp = compileTableFields(inputNodeId)
                mainTableTemp to parentFieldsTemp
            }
            // Memory and slice entries resolve names in the input node's context, not in this
            // node's own context.
            val inputNodeResolveContext = nodeReferenceResolveContext(currentResolveContext, inputNodeId)
            elementScope(
                elementProperty = introspectionDescriptor.savedProjectedFields,
                resolveContext = inputNodeResolveContext,
            ) {
                node.savedProjectedFields.forEach { compileDescriptor(it) }
            }
            elementScope(
                elementProperty = introspectionDescriptor.projectedFieldsSlice,
                resolveContext = inputNodeResolveContext,
            ) {
                val projectedFields = node.projectedFieldsSlice
                // An empty slice is flagged, but compilation goes on, so every parent field then
                // falls through to the unused branch below.
                if (projectedFields.isEmpty()) {
                    addHighlighterToScope(ListShouldNotBeEmptyError("projectedFieldsSlice"))
                }
                // Each matched oldName is removed from this copy; what is left afterwards are
                // parent fields that no slice entry names.
                val notAddedFields = parentFields.toMutableMap()
                projectedFields.forEachIndexed { index, projectedField ->
                    compileProjectedField(
                        index = index,
                        projectedField = projectedField,
                        notAddedFields = notAddedFields,
                        fieldsCollection = parentFields,
                        nodeId = node.id,
                        parentNodeId = inputNodeId,
                    )
                }
                // Example: parent fields A, B, C and a slice naming A and C leave B, which is
                // emitted unaltered under the input node's id and flagged as unused.
                notAddedFields.values.forEach {
                    val field = CompiledField.build(it)
                    emitParentField(field, inputNodeId, FieldModificationStatus.Unaltered)
                    addHighlighterToScope(UnusedField(field.name))
                }
            }
            DeclaredSliceFieldsNode(
                node,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                mainTable,
            )
        }
    }

    /**
     * Compiles one slice entry at its index: compiles its flags and names, then emits a
     * missing-field highlighter, a renamed or unaltered output field, or a deleted meta field.
     */
    @Suppress("LongParameterList")
    private fun CommitScope.compileProjectedField(
        projectedField: ProjectedField,
        index: Int,
        notAddedFields: MutableMap<String, CompiledField>,
        fieldsCollection: Map<String, CompiledField>,
        nodeId: NodeId,
        parentNodeId: NodeId,
    ) {
        val fieldIntrospection = projectedField.introspectionDescriptor
        indexScope(index) {
            val newNameSet = projectedField.isNewNameSet
            elementScope(fieldIntrospection.isNewNameSet) {
                compileFlag(newNameSet)
            }
            elementScope(fieldIntrospection.isDeleted) {
                compileFlag(projectedField.isDeleted)
            }
            val field = elementScope(fieldIntrospection.oldName) {
                val oldName = projectedField.oldName
                compileString(oldName)
                // The match is looked up in the unmodified fieldsCollection, so a second slice
                // entry with the same oldName still finds the field and emits it again.
                notAddedFields.remove(oldName)
                fieldsCollection[oldName]
            }
            val newName = elementScope(fieldIntrospection.newName) {
                val newName = projectedField.newName
                compileString(newName)
                // Without a new name the output keeps the parent field's name; the result is null
                // only when the parent has no field with this oldName.
                if (newNameSet) newName else field?.name
            }
            // An oldName the input does not provide gets a MissedField highlighter and emits
            // nothing.
            if (field == null) {
                addHighlighterToScope(
                    MissedField(
                        projectedField.oldName,
                    ),
                )
            } else if (!projectedField.isDeleted) {
                requireNotNull(newName) { "New name was not compiled: ${field.id}" }
                // The output field copies the parent's type and format and takes its id through
                // useExistingId; only the name can differ.
                val newField = CompiledField(
                    name = newName,
                    type = field.type,
                    format = field.format,
                    id = CompiledField.useExistingId(field.id),
                )
                val status = if (newNameSet) FieldModificationStatus.Changed else FieldModificationStatus.Unaltered
                emitSyntheticField(
                    compiledField = newField,
                    nodeId = nodeId,
                    modificationStatus = status,
                ).apply {
                    oldName = field.name
                    oldType = field.type
                    // Status follows the flag while nameChanged compares the real names, so
                    // setting a new name equal to the old one gives Changed with nameChanged
                    // false.
                    nameChanged = field.name != newName
                }
            } else {
                // A deleted field yields no output field, only a meta entry against the parent
                // table marked Deleted.
                emitMetaField(
                    field = field,
                    table = parentNodeId,
                    fieldModificationStatus = FieldModificationStatus.Deleted,
                ).apply {
                    oldName = field.name
                    oldType = field.type
                }
            }
        }
    }

    /**
     * Brings memory in line with slice edits, returning the same node when nothing differs and a
     * modified node otherwise.
     */
    @Suppress("ReturnCount")
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): Node {
        logger.info { "Running ${logName()}.afterChange" }
        val savedProjectedFieldsList = savedProjectedFields.map { it.field }
        // Fast path: every slice entry already has an equal projection stored in memory.
        if (savedProjectedFieldsList.containsAll(projectedFieldsSlice)) {
            return this
        }
        val savedProjectedFieldsMap = savedProjectedFields.associateBy { it.id }
        // Slice entries keyed by oldName, with position set to their slice index; a duplicate
        // oldName keeps only the last entry, and the id is left empty until a provided field
        // claims it.
        val usedFields = projectedFieldsSlice.mapIndexed { index, field ->
            field.oldName to SavedProjectedField(
                field = field,
                id = "",
                position = index,
            )
        }.toMap()
        val providedFields = compiledGraph.nodeById(inputNode.nodeId).providedFields
        val toUpdate = evaluateUpdatedFields(
            providedFields = providedFields,
            usedFields = usedFields,
            savedProjectedFieldsMap = savedProjectedFieldsMap,
        )
        if (toUpdate.isEmpty()) {
            return this
        }
        logger.info { "Updating SliceFieldsNode after change because of [${toUpdate.values}]" }
        return transaction.modifySliceFieldsNode(this) {
            // Removing the updated ids before adding them moves those entries to the end of the
            // list, where the lastOrNull lookups in findColumnIndexById and updateWhenCompiling
            // find them first.
            this.savedProjectedFields = (savedProjectedFieldsMap - toUpdate.keys + toUpdate).values.toList()
        }
    }

    /**
     * For each provided field, compares the memory entry with its id against the slice entry with
     * its name and returns only the ids whose projections differ. Example: field id f1 named
     * price, slice renames price to cost, memory holds price unrenamed, so the result maps f1 to
     * the renamed projection with f1 as id.
     */
    private fun evaluateUpdatedFields(
        providedFields: List<CompiledField>,
        usedFields: Map<String, SavedProjectedField>,
        savedProjectedFieldsMap: Map<String, SavedProjectedField>,
    ): Map<String, SavedProjectedField> =
        providedFields
            .mapNotNull { field ->
                val usedField = usedFields[field.name]
                val fieldId = field.id
                val savedField = savedProjectedFieldsMap[fieldId]
                if (savedField?.field == usedField?.field) {
                    return@mapNotNull null
                }
                // A slice entry for this name replaces the memory entry; otherwise the existing
                // memory entry is returned as it is.
                fieldId to if (usedField != null) {
                    usedField.copy(id = fieldId)
                } else {
                    // Provided fields are still mapped to the used fields by name.
                    logger.error {
                        "Field ${field.name} " +
                            "not in projectFieldsSlice: ${projectedFieldsSlice.joinToString { it.oldName }}"
                    }
                    savedField ?: SavedProjectedField(
                        field = ProjectedField(field.name, false, "", false),
                        id = fieldId,
                        position = providedFields.size,
                    ).also {
                        logger.error {
                            "Field ${field.name} " +
                                "not in savedProjectedFields: ${savedProjectedFields.joinToString { it.field.oldName }}"
                        }
                    }
                }
            }.toMap()

    /**
     * Seeds an empty slice from a newly connected input, reusing remembered projections and
     * positions; a node with no input or a non-empty slice is returned unchanged.
     */
    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle,
    ): SliceFieldsNode {
        if (
            inputNode.nodeId.isEmpty() ||
            projectedFieldsSliceSize != 0
        ) {
            return this
        }
        val savedProjectedFieldsMap = savedProjectedFields.associateBy { it.id }
        val toSave = mutableMapOf<String, SavedProjectedField>()
        val sourceFields = compiledGraph.nodeById(inputNode.nodeId).providedFields
        // Unknown fields get position index plus field count, so they sort after remembered ones.
        // Example: inputs A, B, C with B remembered at 0 give B(0), A(3), C(5), then re-indexing
        // yields slice B, A, C with positions 0, 1, 2.
        val updatedFields = sourceFields
            .mapIndexed { index, field ->
                savedProjectedFieldsMap[field.id] ?: SavedProjectedField(
                    field = ElementFactory.createProjectedField(oldName = field.name),
                    id = field.id,
                    position = index + sourceFields.size,
                )
            }.sortedBy { it.position }
            .mapIndexed { index, field ->
                val positionedField = if (field.position < sourceFields.size) {
                    field
                } else {
                    field.copy(position = index)
                }
                toSave[field.id] = positionedField
                positionedField
            }
        return transaction.modifySliceFieldsNode(this) {
            this.projectedFieldsSlice = updatedFields.map { it.field }
            // Memory for ids outside the current input survives; every current input field is
            // written back with its final position.
            savedProjectedFields = (savedProjectedFieldsMap - toSave.keys).values + toSave.values
        }
    }

    /**
     * Reconciles slice and memory with the input's current fields before compiling: drops vanished
     * fields, follows upstream renames, restores remembered fields and appends new ones.
     */
    @Suppress("ReturnCount", "ComplexCondition", "LongMethod")
    override fun updateWhenCompiling(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        elementFactory: ElementFactory,
    ): SliceFieldsNode {
        if (inputNode.nodeId.isEmpty()) {
            return this
        }
        // A missing input node counts as providing no fields, so every used field lands in
        // toRemove and the slice is emptied while memory is kept.
        val providedFields = compiledGraph.nodeByIdOrNull(inputNode.nodeId)?.providedFields ?: emptyList()
        val availableFieldIds = providedFields.associateBy { it.id }
        var updateNames = false
        // With fields present, a slice but no memory, memory is rebuilt by matching oldName to
        // provided names, and updateNames forces the result to be written.
        val memory = if (
            availableFieldIds.isNotEmpty() &&
            savedProjectedFields.isEmpty() &&
            projectedFieldsSlice.isNotEmpty()
        ) {
            updateNames = true
            var idx = 0
            val nameToIdMap = providedFields.associate { it.name to it.id }
            // Positions count only the matched entries, so an unmatched slice entry consumes no
            // index.
            projectedFieldsSlice.mapNotNull { field ->
                // projected fields without a provided field of the same name get no memory entry
                nameToIdMap[field.oldName]?.let { SavedProjectedField(field = field, id = it, position = idx++) }
            }
        } else {
            savedProjectedFields
        }
        val savedProjectedFieldsMap = memory.associateBy { it.id }
        // Slice entries map to the last equal memory entry and are keyed by its id; an entry with
        // no equal memory entry is not carried into a rewritten slice.
        val usedFieldsMap = projectedFieldsSlice.mapNotNull { projected ->
            // slice saved memory
            memory.lastOrNull { it.field == projected }
        }.associateBy { it.id }
        val usedFieldIds = usedFieldsMap.keys
        // Provided fields that no slice entry refers to by id; they are restored or added below.
        val unusedFields = (availableFieldIds - usedFieldIds).values
        // Ids the slice uses that the input no longer provides.
        val toRemove = usedFieldIds - availableFieldIds.keys
        val updatedAndFilteredFields = usedFieldsMap
            .filterNot { toRemove.contains(it.key) }
            .mapValues { (id, saved) ->
                val field = saved.field
                // An upstream rename keeps the entry's position, flags and new name but points
                // oldName at the field's current name.
                availableFieldIds[id]?.let { providedField ->
                    if (providedField.name != field.oldName) {
                        updateNames = true
                        saved.copy(field = field.copy(oldName = providedField.name))
                    } else {
                        saved
                    }
                } ?: saved
            }
        // Nothing vanished, appeared or was renamed, so the node is returned unchanged.
        if (toRemove.isEmpty() &&
            unusedFields.isEmpty() &&
            !updateNames
        ) {
            return this
        }
        val reasons = listOfNotNull(
            if (toRemove.isNotEmpty()) "toRemove is not empty: ${toRemove.map { usedFieldsMap[it] }}" else null,
            if (unusedFields.isNotEmpty()) "unusedFields is not empty: $unusedFields" else null,
            if (updateNames) "need to update the names" else null,
        )
        logger.info { "Updating SliceFieldsNode before compilation because of [${reasons.joinToString(" and ")}]" }
        // Kept entries stay in their slice order; restored and new fields are inserted around
        // them.
        val newFields = updatedAndFilteredFields.values.map { it.field }.toMutableList()
        // restore remembered fields at their saved positions
        val toRestore = unusedFields
            .filter { savedProjectedFieldsMap.containsKey(it.id) }
            .associate {
                it.id to requireNotNull(savedProjectedFieldsMap[it.id]) {
                    "SavedProjectedFieldsMap has been changed after filter"
                }
            }
        // Restores run in ascending position, clamped to the list end. Example: slice A, C with B
        // remembered at 1 becomes A, B, C; D remembered at 7 then goes to index 3.
        toRestore
            .values
            .sortedBy { it.position }
            .forEach { savedProjectedField ->
                newFields.add(
                    index = minOf(savedProjectedField.position, newFields.size),
                    element = savedProjectedField.field,
                )
            }
        val fieldsToAddPosition = newFields.size
        // Fields never seen before are appended, and their positions continue from the slice size
        // after restoring.
        val toAdd = unusedFields
            .filterNot { savedProjectedFieldsMap.containsKey(it.id) }
            .mapIndexed { index, field ->
                field.id to SavedProjectedField(
                    field = elementFactory.createProjectedField(oldName = field.name),
                    id = field.id,
                    position = fieldsToAddPosition + index,
                )
            }.toMap()
        newFields += toAdd.values.map { it.field }
        // Memory for removed ids stays, so a field that returns upstream is restored at its old
        // position.
        val otherFieldsMemory = (savedProjectedFieldsMap - (toAdd.keys + updatedAndFilteredFields.keys + toRestore.keys)).values
        val currentFieldsMemory = (toAdd + toRestore + updatedAndFilteredFields).values
        return transaction.modifySliceFieldsNode(this) {
            projectedFieldsSlice = newFields
            savedProjectedFields = otherFieldsMemory + currentFieldsMemory
        }
    }

    /**
     * Projects the columns of a cell view the same way compile projects fields; an empty view
     * falls back to the input's provided cells, and null is returned when both are empty.
     */
    override fun applyOnSiteCalculation(
        input: TableData?,
        cellView: CellView,
        preview: Boolean,
    ): CellView? {
        val originCellView = if (!cellView.isEmpty()) {
            cellView
        } else {
            if (input.isNullOrEmpty()) {
                return null
            }
            input.providedCells
        }
        return originCellView.newCellView(
            cols = projectedFieldsSlice
                .let {
                    // Preview keeps deleted columns, marked Deleted; otherwise they are dropped.
                    if (preview) {
                        it
                    } else {
                        it.filterNot { field ->
                            field.isDeleted
                        }
                    }
                }.mapIndexedNotNull { idx, field ->
                    originCellView.cols.find { it.fieldInfo.oldName == field.oldName }?.let { fieldToEdit ->
                        val isDeleted = field.isDeleted
                        val isNewNameSet = field.isNewNameSet
                        // Deleted takes precedence over Changed when both flags are set.
                        val newStatus = when {
                            isDeleted -> FieldModificationStatus.Deleted
                            isNewNameSet -> FieldModificationStatus.Changed
                            else -> FieldModificationStatus.Unaltered
                        }
                        val newName = if (isNewNameSet) {
                            field.newName
                        } else {
                            field.oldName
                        }
                        // idx counts every entry of the filtered slice, so an entry with no
                        // matching column leaves a gap in positions; nameChanged follows the flag
                        // alone here.
                        val newFieldInfo = fieldToEdit.fieldInfo.copy(
                            position = idx,
                            name = newName,
                            modificationStatus = newStatus,
                            nameChanged = isNewNameSet,
                        )
                        fieldToEdit.withFieldInfo(newFieldInfo)
                    }
                },
        )
    }

    /**
     * Finds the last memory entry for the id and returns the index of the first equal slice entry,
     * or -1 when the id is not remembered or its projection no longer appears in the slice.
     */
    fun findColumnIndexById(columnId: String): Int =
        savedProjectedFields.lastOrNull { it.id == columnId }?.let {
            projectedFieldsSlice.indexOf(it.field)
        } ?: -1

    /**
     * Widens a move offset by every deleted entry on the moving side: after the position for
     * positive offsets, before it otherwise, including zero. Example: size 5, position 1, offset
     * 1, entries 2 and 4 deleted gives 3.
     */
    fun correctOffsetByDeletedItems(
        position: Int,
        offset: Int,
    ): Int {
        // At either end the range is empty, so slice returns no entries and the offset is returned
        // unchanged.
        val movingRange = if (offset > 0) (position + 1)..(projectedFieldsSliceSize - 1) else 0..(position - 1)
        val delta = projectedFieldsSlice.slice(movingRange).count { it.isDeleted }
        return if (offset > 0) {
            offset + delta
        } else {
            offset - delta
        }
    }

    /**
     * Returns a transaction action that rebuilds the slice from savedFieldsByProjected(), marking
     * the entry with this id as deleted; an unknown id leaves every entry unmarked.
     */
    fun deleteColumn(columnId: String): GraphTransaction.() -> SliceFieldsNode = {
        modifySliceFieldsNode(this@SliceFieldsNode) {
            val updatedFields = savedFieldsByProjected().map { savedProjectedField ->
                val field = savedProjectedField.field
                if (savedProjectedField.id == columnId) {
                    field.copy(isDeleted = true)
                } else {
                    field
                }
            }
            this.projectedFieldsSlice = updatedFields
        }
    }
}
