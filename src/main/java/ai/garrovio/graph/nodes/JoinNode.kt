/*
 * Defines a graph node that joins a main upstream node to a second, joining node. The main side is
 * a projection reference; the joining side adds a join kind and pairs of key columns. compile
 * walks the main projection and then the joining projection inside nested scopes, emits renamed
 * output fields and collects CompiledJoinOutputColumn entries. It also reports duplicate names,
 * mismatched key types and an empty output before returning a DeclaredJoinNode. The editing
 * methods return the node given back by transaction.modifyJoinNode, except the joining branch of
 * connect, which sets a property path. allOutputNames and updateWhenCompiling reconcile the stored
 * projections with the fields the upstream nodes currently provide.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.JoinKind
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.highlighter.ColumnTypeError
import ai.garrovio.core.highlighter.DuplicateOutputNameError
import ai.garrovio.core.highlighter.ListShouldNotBeEmptyError
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyJoinNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledJoinNodeReference
import ai.garrovio.graph.declared.CompiledJoinOutputColumn
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredJoinNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.BaseNode
import ai.garrovio.graph.nodes.base.UpdatableCompilableNode
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.introspection.JoinNodeIntrospection
import ai.garrovio.graph.types.JoinNodeReference
import ai.garrovio.graph.types.JoinNodeReferenceBuilder
import ai.garrovio.graph.types.JoinNodeReferenceIntrospection
import ai.garrovio.graph.types.JoinOutputColumn
import ai.garrovio.graph.types.ProjectionNodeReference
import ai.garrovio.graph.types.ProjectionNodeReferenceIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.graph.utils.JoinNodeColumnNameManager
import ai.garrovio.graph.utils.JoinNodeInfo
import ai.garrovio.graph.utils.JoinOutputColumnInfo
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the name "JoinNode". mainNode and joinNode start from their introspection
 * default values, and cleanDeletedReferences restores those same defaults.
 */
@Serializable
@SerialName("JoinNode")
data class JoinNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    val mainNode: ProjectionNodeReference = ProjectionNodeReferenceIntrospection.defaultValue,
    val joinNode: JoinNodeReference = JoinNodeReferenceIntrospection.defaultValue,
) : BaseNode, UpdatableCompilableNode {
    /**
     * Always the JoinNodeIntrospection object; compile, afterConnect and connect read its mainNode
     * and joinNode descriptors to open scopes and build property paths.
     */
    override val introspectionDescriptor: JoinNodeIntrospection
        get() = JoinNodeIntrospection

    /**
     * The result is a set, so if both sides reference the same node it holds one id. Ids are added
     * even while a reference still holds its default value.
     */
    override fun dependsOn(): Set<NodeId> {
        return buildSet {
            add(joinNode.nodeReference.nodeId)
            add(mainNode.nodeId)
        }
    }

    override fun rerouteReferences(
        transaction: GraphTransaction,
        nodeIdMap: Map<NodeId, NodeId>,
    ): JoinNode = transaction.modifyJoinNode(this) {
        // Each of the three ids is replaced only when nodeIdMap has it as a key; an id missing
        // from the map is left as it is.
        nodeIdMap[mainNode.nodeId]?.let { mainNewNodeId ->
            mainNode = mainNode.copy(nodeId = mainNewNodeId)
        }
        // Only the nested node id changes; the join kind, key column pairs and projection of the
        // joining side are carried over by the copies.
        nodeIdMap[joinNode.nodeReference.nodeId]?.let { joinNewNodeId ->
            joinNode = joinNode.copy(
                nodeReference = joinNode.nodeReference.copy(
                    nodeId = joinNewNodeId
                )
            )
        }
        nodeIdMap[this.groupNodeId]?.let { newGroupId ->
            this.groupNodeId = newGroupId
        }
    }

    /**
     * groupNodeId is not touched here; only the two input references are checked against the
     * deleted set.
     */
    override fun cleanDeletedReferences(
        transaction: GraphTransaction,
        deletedNodes: Set<NodeId>,
    ): Node = transaction.modifyJoinNode(this) {
        if (deletedNodes.contains(mainNode.nodeId)) {
            mainNode = ProjectionNodeReferenceIntrospection.defaultValue
        }
        // The whole joining reference is reset, so its kind, key column pairs and projection are
        // discarded along with the node id.
        if (deletedNodes.contains(joinNode.nodeReference.nodeId)) {
            joinNode = JoinNodeReferenceIntrospection.defaultValue
        }
    }

    /**
     * All work runs inside commitContext.addNode. The main side is compiled first, then the
     * joining side. Column usage, the empty-output check and the DeclaredJoinNode follow once both
     * sides are done.
     */
    override fun compile(commitContext: CommitContext): DeclaredJoinNode {
        return commitContext.addNode(this) {
            // Shared by both sides, so main-side output columns always come before joining-side
            // ones in the declared node.
            val outputColumns = mutableListOf<CompiledJoinOutputColumn>()
            // Yields the compiled main table and a map from name to field covering every field of
            // the main node, not only the projected ones; the type check further down needs the
            // full map.
            val (mainTable, mainFields) = elementScope(this@JoinNode.introspectionDescriptor.mainNode) {
                val table = elementScope(
                    mainNode.introspectionDescriptor.nodeId,
                    currentResolveContext.nodeReferenceResolveContext(mainNode.nodeId)
                ) {
                    compileDescriptor(mainNode)
                }
                // Keys the projection by the column name parsed from each input expression. When
                // nameByExpression is null the key falls back to "inputColumn", so two unnamed
                // entries collide and toMap keeps the later one.
                val projectionFields = elementScope(mainNode.introspectionDescriptor.projection) {
                    mainNode.projection.mapIndexed { index, joinOutputColumn ->
                        val inputColumn = indexScope(index) {
                            elementScope(
                                joinOutputColumn.introspectionDescriptor.inputColumn,
                                currentResolveContext.nodeReferenceResolveContext(table.referenceId)
                            ) {
                                compileColumnExpression(joinOutputColumn.inputColumn)
                            }
                        }
                        val columnName = inputColumn.nameByExpression ?: "inputColumn"
                        columnName to OutputInfo(inputColumn, joinOutputColumn.outputColumn)
                    }
                }.toMap()
                // Output is driven by the compiled table fields, not by the projection, so a
                // projection entry naming a field the table lacks emits nothing.
                val fields = compileTableFieldsList(mainNode.nodeId)
                fields.forEach { compiledField ->
                    val fieldName = compiledField.name
                    // return@forEach only skips this field; unprojected main columns produce no
                    // output.
                    val projectionField = projectionFields[fieldName] ?: return@forEach

                    val outputName = projectionField.outputName
                    val renamedField = compiledField.copy(name = outputName)

                    val field = emitParentField(
                        renamedField,
                        table.referenceId,
                        FieldModificationStatus.Unaltered
                    )
                    // the old name is the column's name in the main table
                    if (projectionField.outputName != compiledField.name) {
                        // On the main side the old name is recorded only when the output name
                        // differs, e.g. field "price" projected as "main_price".
                        field.setOldName(compiledField.name)
                    }
                    outputColumns.add(
                        CompiledJoinOutputColumn(
                            outputName = projectionField.outputName,
                            inputColumns = arrayOf(table to projectionField.inputColumn)
                        )
                    )
                }
                // Main table fields are keyed by name; with duplicate names associateBy keeps the
                // last field.
                table to fields.associateBy { column -> column.name }
            }
            // Collects main-table key column names inside the joining scope; they are registered
            // against the main table only after that scope closes.
            val usedMainTableColumnsAll = mutableSetOf<String>()
            val joiningTable = elementScope(this@JoinNode.introspectionDescriptor.joinNode) {
                val nodeThatJoin = joinNode
                val joinNodeReference = nodeThatJoin.nodeReference
                val joinColumns = elementScope(nodeThatJoin.introspectionDescriptor.joinColumns) {
                    // Each key pair is compiled under its own index scope, so a highlighter lands
                    // on the right list element.
                    nodeThatJoin.joinColumns.mapIndexed { index, joiningColumnPair ->
                        indexScope(index) {
                            val mainColumn = elementScope(
                                joiningColumnPair.introspectionDescriptor.mainNodeColumnReference,
                                currentResolveContext.nodeReferenceResolveContext(mainNode.nodeId)
                            ) {
                                // For a CROSS join the key text still passes through
                                // compileString, but its result is discarded and the pair holds
                                // DeclaredColumnReferenceExpression.empty for both sides.
                                if (nodeThatJoin.kind != JoinKind.CROSS) {
                                    compileColumnExpression(joiningColumnPair.mainNodeColumnReference)
                                } else {
                                    compileString(joiningColumnPair.mainNodeColumnReference.expression)
                                    DeclaredColumnReferenceExpression.empty
                                }
                            }
                            val currentTableColumnReference = elementScope(
                                joiningColumnPair.introspectionDescriptor.myColumnReference,
                                currentResolveContext.nodeReferenceResolveContext(joinNodeReference.nodeId)
                            ) {
                                if (nodeThatJoin.kind != JoinKind.CROSS) {
                                    compileColumnExpression(joiningColumnPair.myColumnReference)
                                } else {
                                    compileString(joiningColumnPair.myColumnReference.expression)
                                    DeclaredColumnReferenceExpression.empty
                                }
                            }
                            mainColumn to currentTableColumnReference
                        }
                    }
                }
                // Joining-table key names whose expression parsed; fields with these names are
                // emitted as Used instead of Unaltered.
                val usedCurrentTableColumns = joinColumns
                    .filter { (_, joiningColumn) -> joiningColumn.parsedExpression != null }
                    .mapTo(HashSet()) { (_, joiningColumn) -> joiningColumn.name }
                // For CROSS joins no main-table columns are recorded as used in the join.
                if (nodeThatJoin.kind != JoinKind.CROSS) {
                    usedMainTableColumnsAll.addAll(
                        joinColumns
                            .filter { (mainColumn, _) -> mainColumn.parsedExpression != null }
                            .map { (mainColumn, _) -> mainColumn.name }
                    )
                }

                val (joiningTable, joinFields) = elementScope(
                    nodeThatJoin.introspectionDescriptor.nodeReference,
                    currentResolveContext.nodeReferenceResolveContext(joinNodeReference.nodeId)
                ) {
                    // The table descriptor and its field list are compiled together under the node
                    // id scope of the joining reference.
                    val (joiningTable, joinFields) = elementScope(joinNodeReference.introspectionDescriptor.nodeId) {
                        compileDescriptor(joinNodeReference) to compileTableFieldsList(joinNodeReference.nodeId)
                    }
                    // The projection scope keeps the joining node's resolve context, while each
                    // input column is then resolved against the compiled joining table's reference
                    // id.
                    val projectionFields = elementScope(
                        joinNodeReference.introspectionDescriptor.projection,
                        currentResolveContext
                    ) {
                        joinNodeReference.projection.mapIndexed { index, joinOutputColumn ->
                            val inputColumn = indexScope(index) {
                                elementScope(
                                    joinOutputColumn.introspectionDescriptor.inputColumn,
                                    currentResolveContext.nodeReferenceResolveContext(joiningTable.referenceId)
                                ) {
                                    compileColumnExpression(joinOutputColumn.inputColumn)
                                }
                            }
                            val columnName = inputColumn.nameByExpression ?: "inputColumn"
                            columnName to OutputInfo(inputColumn, joinOutputColumn.outputColumn)
                        }
                    }.toMap()

                    for (field in joinFields) {
                        // Joining fields without a projection entry are skipped, mirroring the
                        // main side.
                        val outputField = projectionFields[field.name] ?: continue
                        // A duplicate output name is flagged with a highlighter but the field is
                        // still emitted and added to the output columns.
                        val isDuplicate = isDuplicateOutputName(outputField.outputName)
                        if (isDuplicate) {
                            addHighlighterToScope(DuplicateOutputNameError(outputField.outputName))
                        }

                        val outputName = outputField.outputName
                        // When the upstream column id is already taken, a replacement id is
                        // requested from the commit context, keyed by this node's id and the
                        // field's original name.
                        val columnId = if (isDuplicateColumnId(field.id)) {
                            commitContext.generateOrGetExistingColumnId(
                                nodeId = this@JoinNode.id,
                                columnName = field.name
                            )
                        } else {
                            field.id
                        }
                        // Joining-side fields are emitted as synthetic fields, whereas main-side
                        // fields go through emitParentField.
                        val emittedJoinField = emitSyntheticField(
                            field.copy(name = outputName, id = columnId),
                            joiningTable.referenceId,
                            if (field.name in usedCurrentTableColumns) {
                                FieldModificationStatus.Used
                            } else {
                                FieldModificationStatus.Unaltered
                            }
                        )
                        // Unlike the main side, the old name is set for every joining field, even
                        // when the output name equals the original.
                        emittedJoinField.setOldName(field.name)

                        outputColumns.add(
                            CompiledJoinOutputColumn(
                                outputName = outputField.outputName,
                                inputColumns = arrayOf(joiningTable to outputField.inputColumn)
                            )
                        )
                    }
                    // Every joining-table field is keyed by name for the type check below,
                    // projected or not.
                    joiningTable to joinFields.associateBy { it.name }
                }
                // Key types are compared only for non-CROSS joins. A Float key against an Integer
                // key counts as compatible because the pair's set equals floatIntegerTypeSet,
                // while Integer against String raises ColumnTypeError.
                if (nodeThatJoin.kind != JoinKind.CROSS) {
                    joinColumns.forEach { (mainColumn, joiningColumn) ->
                        val columnType = mainFields[mainColumn.name]?.type
                        val joinColumnType = joinFields[joiningColumn.name]?.type
                        val isColumnTypeSame =
                            if (columnType != joinColumnType) {
                                val declaredTypes = setOf(columnType, joinColumnType)
                                declaredTypes == floatIntegerTypeSet
                            } else {
                                true
                            }
                        // If either key column is missing from its table, its type is null and no
                        // type error is raised, even though isColumnTypeSame is false.
                        if (columnType != null &&
                            joinColumnType != null &&
                            !isColumnTypeSame
                        ) {
                            addHighlighterToScope(
                                ColumnTypeError(
                                    columnName = joiningColumn.name,
                                    firstType = columnType,
                                    secondType = joinColumnType
                                )
                            )
                        }
                    }
                }
                // The join kind is compiled in its own descriptor scope after the key columns and
                // fields.
                elementScope(nodeThatJoin.introspectionDescriptor.kind) {
                    compileKind(nodeThatJoin.kind)
                }
                CompiledJoinNodeReference(
                    joiningTable.referencedHashId,
                    joiningTable.referenceId,
                    nodeThatJoin.kind,
                    joinColumns.toTypedArray()
                )
            }
            // Runs after the joining scope so that usedMainTableColumnsAll is complete; the set is
            // empty for CROSS joins.
            registerColumnsUsedInJoin(usedMainTableColumnsAll, mainTable.referenceId)
            // Raised only when neither side emitted any output column, which is why the message
            // names both projections.
            if (outputColumns.isEmpty()) {
                addHighlighterToScope(
                    ListShouldNotBeEmptyError("joinNode.mainNode.projection && joinNode.joinNode.projection")
                )
            }
            DeclaredJoinNode(
                this@JoinNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                mainTable,
                joiningTable,
                outputColumns.toTypedArray()
            )
        }
    }

    /**
     * Replaces the joining reference with a fresh one holding an empty ProjectionNodeReference and
     * a single joining column pair from the factory; mainNode is left unchanged.
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ): JoinNode = transaction.modifyJoinNode(this) {
        joinNode = elementFactory.createJoinNodeReference(
            nodeReference = ProjectionNodeReference(),
            joinColumns = arrayOf(elementFactory.createJoiningColumnPair())
        )
    }

    /**
     * Chooses the side by path: only the joinNode/nodeReference path counts as the joining side,
     * and any other path is treated as the main side. That side's projection is rebuilt from every
     * field the connected node provides.
     */
    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle
    ): JoinNode {
        // The name manager is built from this node as it was before the change, so generated
        // output names are based on the existing projections.
        val joinColumnManager = JoinNodeColumnNameManager(this, elementFactory = ElementFactory)

        val joinTablePath = propertyPath(introspectionDescriptor.joinNode.identity)
            .appendProperty(joinNode.introspectionDescriptor.nodeReference.identity)
        val joinNodeReference = joinNode.nodeReference
        if (joinTablePath == connectBundle.path) {
            // If no node is connected on this side yet, the node is returned unchanged.
            if (joinNodeReference.nodeId.isEmpty()) return this
            val joinNodeProjection = compiledGraph
                .nodeById(joinNodeReference.nodeId)
                .providedFields
                .map { joinColumnManager.addToJoinNodeProjection(it.name) }
            return transaction.modifyJoinNode(this) {
                // Replaces the joining projection entirely while keeping the join kind and key
                // column pairs.
                joinNode = JoinNodeReference(
                    nodeReference = ProjectionNodeReference(
                        nodeId = joinNodeReference.nodeId,
                        projection = joinNodeProjection
                    ),
                    kind = joinNode.kind,
                    joinColumns = joinNode.joinColumns
                )
            }
        } else {
            if (mainNode.nodeId.isEmpty()) return this
            // Rebuilds the main projection from all provided fields, replacing the previous
            // projection rather than merging with it.
            val mainNodeProjection = compiledGraph
                .nodeById(mainNode.nodeId)
                .providedFields
                .map { joinColumnManager.addToMainNodeProjection(it.name) }
            return transaction.modifyJoinNode(this) {
                mainNode = ProjectionNodeReference(
                    nodeId = mainNode.nodeId,
                    projection = mainNodeProjection
                )
            }
        }
    }

    /**
     * Uses the same path test as afterConnect. The joining side is set through
     * transaction.setNodeProperty, whose result is cast back to JoinNode; the main side is
     * replaced with a reference built only from the connecting node id.
     */
    override fun connect(
        transaction: GraphTransaction,
        connectBundle: ConnectBundle
    ): JoinNode {
        val nodeIdProjection = ProjectionNodeReference(connectBundle.connectingNodeId)
        val bundleIdentity = connectBundle.path
        val joinTablePath = propertyPath(introspectionDescriptor.joinNode.identity)
            .appendProperty(joinNode.introspectionDescriptor.nodeReference.identity)
        return if (joinTablePath == bundleIdentity) {
            transaction.setNodeProperty(
                path = joinTablePath,
                pathValueToSet = nodeIdProjection
            ) as JoinNode
        } else {
            transaction.modifyJoinNode(this) {
                mainNode = nodeIdProjection
            }
        }
    }

    /**
     * Clears both inputs with one new empty projection reference. The builder keeps the join kind
     * and key column pairs on the joining side.
     */
    override fun disconnect(transaction: GraphTransaction): JoinNode =
        transaction.modifyJoinNode(this) {
            val newProjection = ProjectionNodeReference()
            mainNode = newProjection
            val newJoinNode = JoinNodeReferenceBuilder(this.joinNode)
            newJoinNode.nodeReference = newProjection
            joinNode = newJoinNode.build()
        }

    /**
     * Returns an empty map when the node is absent from the compiled graph or provides no field
     * list; fields with the same name collapse to the last one.
     */
    private fun projectionToFields(
        compiledGraph: CompiledGraph,
        mainNodeId: NodeId,
    ): Map<String, CompiledField> {
        return compiledGraph
            .nodeByIdOrNull(mainNodeId)
            ?.providedFields
            ?.associateBy { it.name }
            ?: return emptyMap()
    }

    /**
     * Maps each input column name to its projection entry and its index in the projection. For a
     * repeated input name the later entry and index win.
     */
    private fun projectionToColumnInfo(
        columns: List<JoinOutputColumn>,
    ): Map<String, Pair<JoinOutputColumn, Int>> {
        return columns
            .mapIndexed { index, joinOutputColumn -> joinOutputColumn.inputColumn.columnName to (joinOutputColumn to index) }
            .toMap()
    }

    /**
     * Covers projection entries whose input column no longer exists among the compiled fields;
     * they are reported with a null type. Entries that do match a field are skipped here, because
     * existingFieldsToColumnInfo already reports them.
     */
    private fun usedFieldsToColumnInfo(
        joinColumns: Map<String, Pair<JoinOutputColumn, Int>>,
        fields: Map<String, CompiledField>,
        joinColumnKeys: Set<String>,
    ): List<JoinOutputColumnInfo> {
        return joinColumns.mapNotNull { (name, output) ->
            val isJoinColumnKey = name in joinColumnKeys
            if (fields[name] != null) return@mapNotNull null
            JoinOutputColumnInfo(
                column = output.first,
                projectionIndex = output.second,
                type = null,
                isJoinColumnKey = isJoinColumnKey
            )
        }
    }

    /**
     * Produces one entry per upstream field. For a field not yet projected it proposes a new
     * output column named through nameModification with the shared usedNames set, and a null
     * projectionIndex marks it as not yet in the projection.
     */
    private fun existingFieldsToColumnInfo(
        elementFactory: ElementFactory,
        fields: Collection<CompiledField>,
        joinColumns: Map<String, Pair<JoinOutputColumn, Int>>,
        usedNames: MutableSet<String>,
        joinColumnKeys: Set<String>,
        isMain: Boolean,
    ): List<JoinOutputColumnInfo> {
        return fields.map { field ->
            val output = joinColumns[field.name]
            val isJoinColumnKey = field.name in joinColumnKeys
            if (output == null) {
                JoinOutputColumnInfo(
                    column = JoinOutputColumn(
                        inputColumn = elementFactory.createColumnReferenceExpressionFromColumnName(field.name),
                        outputColumn = JoinNodeColumnNameManager.nameModification(
                            columnName = field.name,
                            usedNames = usedNames,
                            main = isMain
                        )
                    ),
                    projectionIndex = null,
                    type = field.type,
                    isJoinColumnKey = isJoinColumnKey
                )
            } else {
                JoinOutputColumnInfo(
                    column = output.first,
                    projectionIndex = output.second,
                    type = field.type,
                    isJoinColumnKey = isJoinColumnKey
                )
            }
        }
    }

    /**
     * Reports every column both sides could output: projected fields, unprojected fields with
     * proposed names and stale projection entries. Each entry is tagged when it is a join key.
     */
    fun allOutputNames(
        compiledGraph: CompiledGraph,
        elementFactory: ElementFactory
    ): JoinNodeInfo {
        val usedMainColumns = projectionToColumnInfo(mainNode.projection)
        val usedJoinColumns = projectionToColumnInfo(joinNode.nodeReference.projection)
        // Seeded with every current output name of both sides before any name is proposed. The
        // main side is then processed before the joining side, both against this one set.
        val usedNames = mutableSetOf<String>()
            .apply {
                usedMainColumns.values.forEach { pair -> add(pair.first.outputColumn) }
                usedJoinColumns.values.forEach { pair -> add(pair.first.outputColumn) }
            }
        val mainFields = projectionToFields(compiledGraph, mainNode.nodeId)
        val joinFields = projectionToFields(compiledGraph, joinNode.nodeReference.nodeId)

        val mainKeysSet = LinkedHashSet<String>()
        val joinKeysSet = LinkedHashSet<String>()

        // Key names are gathered in declaration order; a key repeated across pairs is stored once.
        for (column in joinNode.joinColumns) {
            mainKeysSet += column.mainNodeColumnReference.columnName
            joinKeysSet += column.myColumnReference.columnName
        }

        val result = existingFieldsToColumnInfo(
            elementFactory = elementFactory,
            fields = mainFields.values,
            joinColumns = usedMainColumns,
            usedNames = usedNames,
            isMain = true,
            joinColumnKeys = mainKeysSet
        ) + usedFieldsToColumnInfo(
            joinColumns = usedMainColumns,
            fields = mainFields,
            joinColumnKeys = mainKeysSet
        )
        val join = existingFieldsToColumnInfo(
            elementFactory = elementFactory,
            fields = joinFields.values,
            joinColumns = usedJoinColumns,
            usedNames = usedNames,
            isMain = false,
            joinColumnKeys = joinKeysSet
        ) + usedFieldsToColumnInfo(
            joinColumns = usedJoinColumns,
            fields = joinFields,
            joinColumnKeys = joinKeysSet
        )
        return JoinNodeInfo(
            main = result.toTypedArray(),
            join = join.toTypedArray()
        )
    }

    /**
     * Drops projection entries whose input column no longer exists upstream. For example, main
     * projection [a, b] with upstream fields {a} shrinks to size 1, which differs from 2, so the
     * node is rewritten with only a.
     */
    override fun updateWhenCompiling(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        elementFactory: ElementFactory
    ): JoinNode {
        val unchangedNode = this
        val mainNodeFields = compiledGraph.nodeByIdOrNull(mainNode.nodeId)?.providedFields
        val joinNodeFields = compiledGraph.nodeByIdOrNull(joinNode.nodeReference.nodeId)?.providedFields

        // If either upstream node is missing from the compiled graph, nothing is pruned.
        if (mainNodeFields == null || joinNodeFields == null) return unchangedNode

        val mainNodeFieldsNames = mainNodeFields.mapTo(HashSet()) { it.name }
        val joinNodeFieldsNames = joinNodeFields.mapTo(HashSet()) { it.name }
        // associateBy keeps one entry per input name, so a projection holding the same input
        // column twice also shrinks and is rewritten with a single entry for it.
        val mainNodeProjection = mainNode.projection
            .associateBy { it.inputColumn.columnName }
            .filterKeys { mainNodeFieldsNames.contains(it) }
        val joinNodeProjection = joinNode.nodeReference.projection
            .associateBy { it.inputColumn.columnName }
            .filterKeys { joinNodeFieldsNames.contains(it) }

        // Sizes are compared instead of contents, since filtering can only remove entries.
        val isNothingWasRemoved = mainNodeProjection.size == mainNode.projection.size &&
                joinNodeProjection.size == joinNode.nodeReference.projection.size

        if (isNothingWasRemoved) return unchangedNode

        return transaction.modifyJoinNode(this) {
            mainNode = mainNode.copy(projection = mainNodeProjection.values.toList())
            joinNode = joinNode.copy(
                nodeReference = joinNode.nodeReference.copy(projection = joinNodeProjection.values.toList())
            )
        }
    }

    companion object {
        /**
         * The only pair of distinct key types the compile step accepts as compatible.
         */
        private val floatIntegerTypeSet = setOf(PrimitiveType.Float, PrimitiveType.Integer)
    }
}

/**
 * Pairs a compiled input column with the output name its projection entry assigns.
 */
private data class OutputInfo(val inputColumn: DeclaredColumnReferenceExpression, val outputName: String)
