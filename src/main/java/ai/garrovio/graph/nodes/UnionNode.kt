/*
 * Defines a graph node that combines several input tables by matching their fields into united
 * output columns. Each column lists one input column per contributing node, plus a checked flag
 * that decides whether it reaches the output. Editing operations never mutate the node: each
 * returns a new instance through transaction.modifyUnionNode, or the same instance when nothing
 * changes. Column matching is shared by fillResultFields, processInputNode and updateWhenCompiling
 * through UnitedColumnUnderConstruction, whose suitableForInput needs a matching name and a type
 * that can be united. compile turns the node into a DeclaredUnionNode, while allUnionOutputNames
 * also proposes unchecked outputs for input fields not yet used.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.highlighter.ReferencedNodesListIsEmpty
import ai.garrovio.core.highlighter.TwoInputNodesIsMinimum
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils.canBeUnitedWith
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyUnionNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledOutputColumn
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.nodes.DeclaredUnionNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.BaseNode
import ai.garrovio.graph.nodes.base.UpdatableCompilableNode
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.introspection.UnionNodeIntrospection
import ai.garrovio.graph.types.NodeColumn
import ai.garrovio.graph.types.UnitedColumn
import ai.garrovio.graph.utils.UnionInputColumn
import ai.garrovio.graph.utils.UnionNodeUtils
import ai.garrovio.graph.utils.UnionOutputColumn
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.tools.tools.NameUtils.sameNames
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Immutable node state. inputNodes may hold the same node twice, because connect does not check
 * for duplicates. Each united column points at its inputs by node id plus field declaration, and
 * updateWhenCompiling tracks renamed or retyped fields through the field ids in those
 * declarations.
 */
@Serializable
@SerialName("UnionNode")
public data class UnionNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    val inputNodes: List<NodeReference> = emptyList(),
    val unitedColumns: List<UnitedColumn> = emptyList(),
) : BaseNode, UpdatableCompilableNode {
    /**
     * Built on first access and then cached; since the instance is immutable, the array stays in
     * step with inputNodes.
     */
    val inputNodesJs: Array<NodeReference> by lazy { inputNodes.toTypedArray() }
    val inputNodesSize: Int get() = inputNodes.size
    val unitedColumnsSize: Int get() = unitedColumns.size

    /**
     * True once the input count reaches the descriptor's minValue; the cast fails if that UI
     * property is absent or not a Number.
     */
    fun isMinimumInputNodesConnected(): Boolean =
        inputNodes.size >= (introspectionDescriptor.inputNodes.uiProperties[Property.minValue] as Number).toInt()

    /**
     * Also uses >=, so it reports true both at the maximum and above it; with maxValue 10, ten
     * inputs already count as maximum.
     */
    fun isMaximumInputNodesConnected(): Boolean =
        inputNodes.size >= (introspectionDescriptor.inputNodes.uiProperties[Property.maxValue] as Number).toInt()

    override val introspectionDescriptor: UnionNodeIntrospection get() = UnionNodeIntrospection

    /**
     * Duplicate references to the same node collapse into one id.
     */
    override fun dependsOn(): Set<NodeId> = inputNodes.map { it.nodeId }.toSet()

    override fun rerouteReferences(
        transaction: GraphTransaction,
        nodeIdMap: Map<NodeId, NodeId>,
    ): UnionNode =
        transaction.modifyUnionNode(this) {
            // Only references with an entry in nodeIdMap are replaced; unmapped ones keep their
            // original instance, and the node references inside unitedColumns are left as they
            // are.
            inputNodes = inputNodes.map { nodeRef ->
                nodeIdMap[nodeRef.nodeId]?.let { NodeReference(it) } ?: nodeRef
            }
            // The group id changes only when the map has an entry for it.
            nodeIdMap[groupNodeId]?.let { groupNodeId = it }
        }

    override fun cleanDeletedReferences(
        transaction: GraphTransaction,
        deletedNodes: Set<NodeId>,
    ): Node {
        // When no input was deleted, the same instance is returned, so no modification is recorded
        // in the transaction.
        val inputsDeleted = inputNodes.map { it.nodeId }.toSet().intersect(deletedNodes).isNotEmpty()
        return if (inputsDeleted) {
            transaction.modifyUnionNode(this) {
                val newInputs = inputNodes.filterNot { deletedNodes.contains(it.nodeId) }
                inputNodes = newInputs
                // Input columns of deleted nodes are stripped from each united column, and a
                // column left with no inputs is removed rather than kept empty.
                unitedColumns = unitedColumns.mapNotNull { unitedColumn ->
                    val filteredInputColumns = unitedColumn.inputColumns.filterNot { deletedNodes.contains(it.node.nodeId) }
                    if (filteredInputColumns.isEmpty()) null else unitedColumn.copy(inputColumns = filteredInputColumns)
                }
            }
        } else this
    }

    /**
     * Works in two passes inside the node's commit scope: first every input reference with its
     * fields, then each united column against those fields. The scope's error and warning state is
     * packed into the DeclaredUnionNode.
     */
    override fun compile(commitContext: CommitContext): DeclaredUnionNode =
        commitContext.addNode(this) {
            val tables = elementScope(introspectionDescriptor.inputNodes) {
                // The input count is checked against a fixed 2 here: no inputs gives
                // ReferencedNodesListIsEmpty, exactly one gives TwoInputNodesIsMinimum, two or
                // more gives neither.
                if (inputNodes.isEmpty()) addHighlighterToScope(ReferencedNodesListIsEmpty)
                else if (inputNodes.size < 2) addHighlighterToScope(TwoInputNodesIsMinimum)
                inputNodes.mapIndexed { index, node ->
                    val nodeId = node.nodeId
                    // Each input is compiled in a resolve context of its own node, so
                    // compileTableFields resolves that node's fields; the result pairs the
                    // compiled reference with its fields keyed by id.
                    indexScope(index, currentResolveContext.nodeReferenceResolveContext(nodeId)) {
                        elementScope(node.introspectionDescriptor.nodeId) {
                            compileNodeReference(node)
                        } to compileTableFields(nodeId).values.associateBy { it.id }
                    }
                }
            }
            // Keyed by referenceId, so if the same node is connected twice, the later entry
            // replaces the earlier one.
            val allFields = tables.associate { (nodeRef, fields) -> nodeRef.referenceId to fields }
            val resultColumns = elementScope(introspectionDescriptor.unitedColumns) {
                unitedColumns.mapIndexed { index, outputColumn ->
                    indexScope(index) {
                        val name = elementScope(outputColumn.introspectionDescriptor.outputColumn) {
                            val text = outputColumn.outputColumn.let {
                                // A blank output name is passed through NameUtils.generateName,
                                // and the generated text is what gets compiled.
                                if (it.isBlank()) NameUtils.generateName(it) else it
                            }
                            compileString(text)
                        }
                        elementScope(outputColumn.introspectionDescriptor.isChecked) {
                            compileFlag(outputColumn.isChecked)
                        }
                        // Inputs are compiled for every column, but only kept for checked ones
                        val inputColumns = elementScope(outputColumn.introspectionDescriptor.inputColumns) {
                            outputColumn.inputColumns.mapIndexedNotNull { index, unionInputColumn ->
                                indexScope(index) {
                                    val inputColumnTable = elementScope(unionInputColumn.introspectionDescriptor.node) {
                                        compileNodeReference(unionInputColumn.node)
                                    }
                                    val inputColumn = elementScope(
                                        unionInputColumn.introspectionDescriptor.column,
                                        currentResolveContext.nodeReferenceResolveContext(inputColumnTable.referenceId),
                                    ) {
                                        compileFieldDeclaration(unionInputColumn.column)
                                    }
                                    if (outputColumn.isChecked) inputColumnTable to inputColumn else null
                                }
                            }
                        }
                        // The common type is computed over every input of the column, checked or
                        // not, so a type error is highlighted even for an unchecked column.
                        val (commonType, typeError) = outputColumn.type(allFields)
                        typeError?.also(::addHighlighterToScope)
                        if (outputColumn.isChecked) {
                            // Only checked columns become output fields. Each emits a synthetic
                            // field of the common type, or PrimitiveType.default when none was
                            // found, and yields a CompiledOutputColumn; unchecked ones return null
                            // and are filtered out below.
                            val id = getUnionColumnId(this, inputColumns, name, commitContext, this@UnionNode)
                            val newField = CompiledField(name, commonType ?: PrimitiveType.default, id = id)
                            emitSyntheticField(newField, this@UnionNode.id, FieldModificationStatus.Unaltered, true)
                            CompiledOutputColumn(name, inputColumns.toTypedArray())
                        } else null
                    }
                }
            }
            val dependsOnTables = tables.map { it.first }
            // dependsOnTables keeps one entry per input reference in inputNodes order, duplicates
            // included.
            DeclaredUnionNode(
                this@UnionNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                dependsOnTables.toTypedArray(),
                resultColumns.filterNotNull().toTypedArray(),
            )
        }

    // Reuses the id of a same-named field when exactly one input provides it
    private fun getUnionColumnId(
        scope: CommitScope,
        inputColumns: List<Pair<CompiledNodeReference, CompiledField>>,
        name: String,
        commitContext: CommitContext,
        unionNode: UnionNode,
    ): String =
        inputColumns.asSequence().mapNotNull { pair ->
            val nodeId = pair.first.referenceId
            // singleOrNull returns null both when no input has the name and when two or more do.
            // With inputs A and B both holding a compiled field "price", no id is reused and
            // commitContext.getColumnId supplies one; if only A holds it, A's id is reused.
            scope.currentResolveContext.nodeReferenceResolveContext(nodeId).getCompiledField(name)?.let {
                CompiledField.useExistingId(it.id)
            }
        }.singleOrNull() ?: commitContext.getColumnId(scope.currentResolveContext, name, unionNode.id)

    /**
     * Rebuilds unitedColumns from scratch. With refresh or a fromNode, existing columns are
     * carried over first. Then either every input not referenced by any existing column (fromNode
     * null) or only fromNode has all its fields merged in through processInputNode.
     */
    fun fillResultFields(
        transaction: GraphTransaction,
        graph: CompiledGraph,
        refresh: Boolean = true,
        fromNode: NodeId? = null,
    ): UnionNode {
        val usedTables = mutableSetOf<NodeId>()
        val outputColumns = mutableMapOf<String, UnitedColumnUnderConstruction>()
        // With refresh false and no fromNode, nothing is carried over, so every input counts as
        // unused and the columns are regenerated purely from the inputs' fields.
        if (refresh || fromNode != null) {
            val allFields = inputNodes.associate { reference ->
                val nodeId = reference.nodeId
                nodeId to graph.nodeById(nodeId).providedFields.associateBy { it.id }
            }
            unitedColumns.forEach { output ->
                val calculatedType = output.type(allFields) { usedTables.add(it.node.nodeId) }
                // One existing column whose inputs share no common type aborts the whole rebuild
                // with IllegalArgumentException.
                val type = calculatedType.type ?: throw IllegalArgumentException("Common Type was not found")
                // fromNode's own inputs are removed here, so processInputNode can re-add its
                // current fields without duplicating them.
                val inputs = output.inputColumns.filter { it.node.nodeId != fromNode }.toMutableList()
                // Keyed by output name, so two existing columns with the same name leave only the
                // later one.
                outputColumns[output.outputColumn] = UnitedColumnUnderConstruction(output.outputColumn, type, inputs)
            }
        }
        // Existing names are reserved, so names generated for new columns cannot collide with
        // them.
        val usedNames = outputColumns.keys.toMutableSet()
        if (fromNode == null) {
            inputNodes.forEach { table ->
                if (usedTables.contains(table.nodeId).not()) {
                    processInputNode(graph, outputColumns, usedNames, table.nodeId)
                }
            }
        } else {
            processInputNode(graph, outputColumns, usedNames, fromNode)
        }
        return transaction.modifyUnionNode(this) {
            unitedColumns = outputColumns.values.map {
                // build(true) checks every column, including columns that were unchecked before.
                it.build(true)
            }
        }
    }

    /**
     * Runs after a connection: existing columns are kept without a refresh, and only the newly
     * connected node's fields are merged in.
     */
    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle,
    ): UnionNode =
        fillResultFields(transaction, compiledGraph, refresh = false, fromNode = connectBundle.connectingNodeId)

    /**
     * Builds one UnionOutputColumn per current united column, plus an index from each input node's
     * field names to the outputs those fields feed; allUnionOutputNames starts from this.
     */
    private fun processResultColumns(compiledGraph: CompiledGraph): ResultColumns {
        val providedFields = inputNodes.associate { reference ->
            val node = compiledGraph.nodeByIdOrNull(reference.nodeId) ?: return@associate reference.nodeId to null
            reference.nodeId to node.providedFields.associateBy { it.id }
        }
        val outputByInput = providedFields.mapValues { (_, fields) ->
            fields?.values?.associateTo(HashMap()) { it.name to ArrayList<UnionOutputColumn>() }
        }
        val outputs = unitedColumns.map { output ->
            val inputColumns = output.inputColumns.map { UnionInputColumn(it.node.nodeId, it.column.name, true) }.toMutableList()
            val commonType = output.type(providedFields).type
            UnionOutputColumn(output.outputColumn, commonType, inputColumns, output.isChecked) { this }.also { outputInfo ->
                inputColumns.forEach { column ->
                    outputByInput[column.nodeId]?.getOrPut(column.name) { ArrayList() }?.add(outputInfo)
                }
            }
        }
        // Keyed by common type and output name, so two united columns sharing both collapse into
        // one entry, with the later one winning.
        val outputByName = outputs.associateBy { it.type to it.outputColumn }
        // Input fields that feed no output are dropped
        val filteredOutputByInput = outputByInput.mapValues { (_, v) ->
            v?.filterValues { it.isNotEmpty() }?.toMutableMap()
        }
        return ResultColumns(filteredOutputByInput, outputByName)
    }

    /**
     * Returns the existing outputs plus proposals for each input field not yet used. Such a field
     * joins an existing output whose type and name match it exactly; otherwise it gets a new
     * unchecked output with a unique generated name.
     */
    fun allUnionOutputNames(compiledGraph: CompiledGraph): Array<UnionOutputColumn> {
        val resultColumns = processResultColumns(compiledGraph)
        val outputByName = resultColumns.outputByName.toMutableMap()
        val outputByInput = resultColumns.outputByInput
        val outputSet = ArrayList<UnionOutputColumn>()

        // Seeded with all existing output names, so generated names stay distinct from them and
        // from each other.
        val usedNames = outputByName.values.mapTo(HashSet()) { it.outputColumn }
        val nodes = inputNodes.mapNotNull { compiledGraph.nodeByIdOrNull(it.nodeId) }

        nodes.forEach { declaredNode ->
            val nodeId = declaredNode.id
            // Only fields feeding no output yet are considered. The inner maps are mutable copies
            // made in processResultColumns, so additions here also update the index used for
            // ordering below.
            declaredNode.providedFields.filter { outputByInput[nodeId]?.containsKey(it.name) != true }.forEach { field ->
                val fieldKey = field.type to field.name
                // A field matches only an output with equal type and name; for example, an Int
                // field "qty" joins an Int output "qty" but not a String output "qty".
                val outputColumn = if (fieldKey in outputByName) {
                    requireNotNull(outputByName[fieldKey]) { "Output column $fieldKey not found" }.also {
                        it.inputColumnsList.add(UnionInputColumn(nodeId, field.name, false))
                        outputByInput[nodeId]?.getOrPut(field.name) { ArrayList() }?.add(it)
                    }
                } else {
                    val outputColumnName = NameUtils.generateName(field.name, usedNames)
                    usedNames.add(outputColumnName)
                    UnionOutputColumn(
                        outputColumnName, field.type, mutableListOf(UnionInputColumn(nodeId, field.name, false)), false,
                    ) { this }
                        .also {
                            outputByName[field.type to outputColumnName] = it
                            outputByInput[nodeId]?.getOrPut(outputColumnName) { ArrayList() }?.add(it)
                        }
                }
            }
        }

        // Order outputs by the field order of the input nodes
        inputNodes.forEach { node ->
            compiledGraph.nodeByIdOrNull(node.nodeId)?.providedFields?.forEach { field ->
                outputByInput[node.nodeId]?.get(field.name)?.forEach { output ->
                    val unionOutputColumn = outputByName[output.type to output.outputColumn]
                    // Removing the entry after its first addition lists each output once, at the
                    // position of the first input field that feeds it.
                    if (unionOutputColumn != null) {
                        outputSet.add(unionOutputColumn)
                        outputByName.remove(output.type to output.outputColumn)
                    }
                }
            }
        }
        // Outputs never reached through an input field, such as those whose input nodes are all
        // missing from the graph, follow the ordered ones.
        return (outputSet.toSet() + outputByName.values).toTypedArray()
    }

    /**
     * Keeps the outputs fed by targetNode, keyed by the field name of that node's first input in
     * each output; when two outputs share that name, the later one wins.
     */
    fun nodeUnionOutputNames(targetNode: NodeId, compiledGraph: CompiledGraph): Array<UnionOutputColumn> {
        val outputs = allUnionOutputNames(compiledGraph).mapNotNull { output ->
            output.inputColumnsList.firstOrNull { it.nodeId == targetNode }?.let { it.name to output }
        }.associateTo(HashMap()) { it }
        // If the node is not in the graph, the outputs come back in HashMap order.
        val node = compiledGraph.nodeByIdOrNull(targetNode) ?: return outputs.values.toTypedArray()
        // Otherwise outputs follow the node's field order, and any output whose input field name
        // is no longer among those fields comes afterwards.
        val nodeFields = node.providedFields.mapNotNull { outputs.remove(it.name) }
        return (nodeFields.toSet() + outputs.values).toTypedArray()
    }

    /**
     * Removes one input column, identified by field name and node, from every united column and
     * drops columns left with no inputs; inputNodes is untouched.
     */
    fun deleteColumns(input: String, nodeId: NodeId, transaction: GraphTransaction): UnionNode =
        transaction.modifyUnionNode(this) {
            unitedColumns = unitedColumns.map { output ->
                UnitedColumn(
                    output.outputColumn,
                    output.inputColumns.filterNot { it.column.name == input && it.node.nodeId == nodeId },
                    output.isChecked,
                )
            }.filterNot { it.inputColumns.isEmpty() }
        }

    /**
     * When the node is referenced more than once, the same instance is returned. Otherwise every
     * input column from that node is stripped and emptied columns are dropped, while inputNodes
     * stays unchanged.
     */
    fun removeNodePresence(nodeId: NodeId, transaction: GraphTransaction): UnionNode {
        if (inputNodes.count { it.nodeId == nodeId } > 1) return this
        return transaction.modifyUnionNode(this) {
            unitedColumns = unitedColumns.map { output ->
                UnitedColumn(
                    output.outputColumn,
                    output.inputColumns.filterNot { it.node.nodeId == nodeId },
                    output.isChecked,
                )
            }.filterNot { it.inputColumns.isEmpty() }
        }
    }

    /**
     * Unchecks every column while keeping its inputs, so compile then emits no output fields.
     */
    fun clearAllResultColumns(transaction: GraphTransaction): UnionNode =
        transaction.modifyUnionNode(this) {
            unitedColumns = unitedColumns.map { it.copy(isChecked = false) }
        }

    /**
     * Lists the node's field names in united-column order; a name used by several columns appears
     * once per column.
     */
    fun columnsUsedInUnion(nodeId: NodeId): List<String> {
        return unitedColumns.flatMap { output ->
            output.inputColumns.mapNotNull { if (it.node.nodeId == nodeId) it.column.name else null }
        }
    }

    override fun connect(transaction: GraphTransaction, connectBundle: ConnectBundle): UnionNode =
        transaction.modifyUnionNode(this) {
            // Appends without checking for an existing reference, so the same node can be
            // connected more than once.
            inputNodes = inputNodes + NodeReference(connectBundle.connectingNodeId)
        }

    /**
     * Clears both lists together, so no united column is left pointing at a removed input.
     */
    override fun disconnect(transaction: GraphTransaction): UnionNode =
        transaction.modifyUnionNode(this) {
            inputNodes = emptyList()
            unitedColumns = emptyList()
        }

    /**
     * Keeps the compiled field's id, so later comparisons by id still find it; a null format
     * becomes an empty string.
     */
    private fun declaration(field: CompiledField): FieldDeclaration = FieldDeclaration(
        name = field.name,
        type = field.type,
        format = field.format ?: "",
        id = field.id,
    )

    /**
     * Position -1 marks an input with no previous output column; updateWhenCompiling appends such
     * outputs at the end.
     */
    private fun NodeColumn.withPosition(pos: Int, isChecked: Boolean) = InputFieldToAdd(this, pos, isChecked)

    /**
     * Reconciles unitedColumns with the fields the inputs now provide, matched by field id.
     * Vanished fields are dropped and renamed ones refreshed. Retyped and lone mismatched inputs
     * move to new columns at their old position, and unused fields join a fitting column or get a
     * new one.
     */
    override fun updateWhenCompiling(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        elementFactory: ElementFactory,
    ): UnionNode {
        // A node missing from the compiled graph contributes no fields, so all its input columns
        // are dropped below.
        val allFieldsById = inputNodes.associate { reference ->
            val providedFields = compiledGraph.nodeByIdOrNull(reference.nodeId)?.providedFields ?: emptyList()
            reference.nodeId to providedFields.associateBy { it.id }
        }

        val currentInputs = unitedColumns.flatMapTo(HashSet()) {
            it.inputColumns.map { column -> column.node to column.column.id }
        }
        // Every (node, field id) pair the inputs provide; subtracting the pairs already used
        // leaves fields no column references, each starting unchecked with no position.
        val newInputs = allFieldsById.flatMap { (nodeId, fs) -> NodeReference(nodeId).let { ref -> fs.values.map { ref to it.id } } }
        var newFieldsList: List<InputFieldToAdd> = (newInputs - currentInputs).mapNotNull { (node, id) ->
            allFieldsById[node.nodeId]?.get(id)?.let { NodeColumn(node, declaration(it)) }?.withPosition(-1, false)
        }
        // Inputs that no longer fit their previous output, with that output's position
        val fieldsToFindNewPlace = ArrayList<InputFieldToAdd>()
        // Insertion-ordered; holds only names of columns already kept, plus generated names as
        // they are created.
        val usedNames = LinkedHashSet<String>()
        val updatedOutputColumns = ArrayList<UnitedColumn>()

        unitedColumns.forEach { (outputColumn, inputColumns, isChecked) ->
            val updatedInputs = inputColumns.mapNotNull { (node, column) ->
                val existingField = allFieldsById[node.nodeId]?.get(column.id)
                when {
                    // A field id that is no longer provided drops the input.
                    existingField == null -> null
                    // A field whose type changed leaves its column and is queued with the index
                    // that column will have in the rebuilt list, plus its checked flag.
                    existingField.type != column.type -> NodeColumn(node, declaration(existingField)).withPosition(updatedOutputColumns.size, isChecked).also(fieldsToFindNewPlace::add).let { null }
                    else -> NodeColumn(node, declaration(existingField))
                }
            }
            val onlyInput = updatedInputs.singleOrNull()
            // A column reduced to one input whose name differs from the column name is dissolved,
            // and that input is re-placed later, where it may get a column named after itself.
            if (onlyInput != null && onlyInput.column.name != outputColumn) {
                fieldsToFindNewPlace.add(onlyInput.withPosition(updatedOutputColumns.size, isChecked))
                return@forEach
            }
            val calculatedType = with(UnionNodeUtils) { updatedInputs.type(allFieldsById) }
            // A changed column is renamed after its most common input name
            val key = if (updatedInputs.isNotEmpty() &&
                updatedInputs.none { it.column.name.sameNames(outputColumn) } &&
                updatedInputs != inputColumns
            ) {
                // Output "amount" whose remaining inputs are now named "total", "total" and "sum"
                // becomes "total". On a tie the name met first wins, since groupBy keeps encounter
                // order and maxBy returns the first maximum.
                updatedInputs.groupBy { it.column.name }.maxBy { it.value.size }.key
            } else outputColumn
            // Even an unchanged name goes through generateName against the kept names, so a clash
            // with an earlier column yields a distinct name.
            val outputColumnName = NameUtils.generateName(key, usedNames)
            val type = calculatedType.type ?: PrimitiveType.default
            val builder = UnitedColumnUnderConstruction(outputColumnName, type, updatedInputs.toMutableList())

            // Each new field that suits this column joins it and leaves newFieldsList, so only the
            // first fitting column absorbs a field.
            newFieldsList = newFieldsList.mapNotNull { fieldToAdd ->
                if (builder.suitableForInput(fieldToAdd.input.column)) {
                    builder.inputs.add(fieldToAdd.input)
                    null
                } else fieldToAdd
            }
            // A column left with no inputs, old or absorbed, is dropped and its name is not
            // reserved.
            if (builder.inputs.isNotEmpty()) {
                usedNames.add(builder.name)
                updatedOutputColumns.add(builder.build(isChecked))
            }
        }

        val newOutputColumns = ArrayList<OutputToAdd>()
        (fieldsToFindNewPlace + newFieldsList).forEach { (newInput, pos, wasChecked) ->
            newOutputColumns.firstOrNull { it.output.suitableForInput(newInput.column) }?.output?.also {
                it.inputs.add(newInput)
            } ?: run {
                val outputColumnName = NameUtils.generateName(newInput.column.name, usedNames)
                usedNames.add(outputColumnName)
                val newOutput = UnitedColumnUnderConstruction(outputColumnName, newInput.column.type, mutableListOf(newInput))
                // A new output takes the position and checked flag of the input that created it;
                // inputs merged in later do not change them.
                newOutputColumns.add(OutputToAdd(newOutput, pos, wasChecked))
            }
        }

        val newOutputsByPos = newOutputColumns.groupBy { it.previousOutputPosition }
        val updatedUnitedColumns = updatedOutputColumns.toMutableList()
        // Within a group sharing a position the outputs are reversed, so repeated inserts at one
        // index keep the original order: P then Q at position 1 inserts Q, then P before it,
        // giving P, Q.
        newOutputsByPos.forEach { (_, outputs) ->
            outputs.reversed().forEach { (output, pos, wasChecked) ->
                val out = output.build(wasChecked)
                // A recorded position never exceeds the list size, since it was taken from the
                // kept list's size and the list only grows.
                if (pos != -1) {
                    updatedUnitedColumns.add(pos, out)
                } else {
                    updatedUnitedColumns.add(out)
                }
            }
        }
        // Structural equality with the current columns avoids recording a modification when
        // nothing changed.
        return if (updatedUnitedColumns == unitedColumns) this
        else transaction.modifyUnionNode(this) {
            unitedColumns = updatedUnitedColumns
        }
    }

    /**
     * Mutable working form of a united column used while matching fields; build turns it into a
     * UnitedColumn with the given checked flag.
     */
    private data class UnitedColumnUnderConstruction(
        val name: String,
        var type: FieldType,
        var inputs: MutableList<NodeColumn>,
    ) {
        fun build(isChecked: Boolean) = UnitedColumn(
            outputColumn = name,
            inputColumns = inputs,
            isChecked = isChecked,
        )

        /**
         * Needs a name match with the column or any of its inputs. It also needs either the
         * input's type to unite with the column type, or the column type to unite with the input's
         * and every existing input's type to do so too. With no inputs yet, that last check passes
         * trivially.
         */
        fun suitableForInput(input: FieldDeclaration): Boolean =
            (input.name.sameNames(name) || inputs.any { input.name.sameNames(it.column.name) }) &&
                (input.type.canBeUnitedWith(type) ||
                    (type.canBeUnitedWith(input.type) &&
                        inputs.all { it.column.type.canBeUnitedWith(input.type) }))
    }

    /**
     * The first suitable column takes each field of the node; otherwise a new column is created,
     * named after the field and made unique against usedNames.
     */
    private fun processInputNode(
        graph: CompiledGraph,
        outputColumns: MutableMap<String, UnitedColumnUnderConstruction>,
        usedNames: MutableSet<String>,
        nodeId: NodeId,
    ) {
        val node = graph.nodeById(nodeId)
        node.providedFields.forEach { column ->
            val fieldDeclaration = declaration(column)
            val inputColumn = NodeColumn(NodeReference(nodeId), fieldDeclaration)
            val existingOutputColumn = outputColumns.values.firstOrNull { it.suitableForInput(fieldDeclaration) }
            if (existingOutputColumn != null) {
                existingOutputColumn.inputs.add(inputColumn)
                // The column adopts the field's type only in the case where suitableForInput has
                // already checked every existing input's type against it.
                if (!column.type.canBeUnitedWith(existingOutputColumn.type)) {
                    existingOutputColumn.type = column.type
                }
            } else {
                val outputColumnName = NameUtils.generateName(column.name, usedNames)
                outputColumns[outputColumnName] = UnitedColumnUnderConstruction(outputColumnName, column.type, mutableListOf(inputColumn))
                usedNames.add(outputColumnName)
            }
        }
    }

    /**
     * An input waiting for a column, with the index its old column would have held (-1 for none)
     * and that column's checked flag.
     */
    private data class InputFieldToAdd(
        val input: NodeColumn,
        val previousOutputPosition: Int,
        val previousCheckStatus: Boolean,
    )

    /**
     * A newly created output with the position and checked flag taken from the input that created
     * it.
     */
    private data class OutputToAdd(
        val output: UnitedColumnUnderConstruction,
        val previousOutputPosition: Int,
        val previousCheckStatus: Boolean,
    )
}

/**
 * outputByInput maps each input node to its field names and the outputs they feed, or to null for
 * a node missing from the graph; outputByName indexes outputs by common type and output name.
 */
private class ResultColumns(
    val outputByInput: Map<NodeId, MutableMap<String, ArrayList<UnionOutputColumn>>?>,
    val outputByName: Map<Pair<FieldType?, String>, UnionOutputColumn>,
)
