/*
 * Defines a serializable graph node that derives new fields from json or array columns of its
 * input table. compile resolves columnsToProcess against the input node's context. It then
 * compiles either the user-facing unnestFields list (JsonPath kind) or the internalUnnestFields
 * list (any other kind), emits the parent fields and returns a DeclaredUnnestNode. afterChange
 * reacts to edits of columnsToProcess or unnestKind by regenerating the matching list through
 * transaction.modifyUnnestNode. The public helpers let editors add, expand or replace fields the
 * same way. New declarations are named through a ResultFieldsCollectionBuilder seeded with the
 * fields the resolve context already offers.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.UnnestKind
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.ListShouldNotBeEmptyError
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredJsonPathExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.jsonPathResolveContext
import ai.garrovio.expressions.parser.domain.json.jsonpath.generateFieldDeclarationByJsonPath
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyUnnestNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.ResultFieldsCollectionBuilder
import ai.garrovio.graph.declared.getDefaultMultipleColumns
import ai.garrovio.graph.declared.nodes.CompiledUnnestField
import ai.garrovio.graph.declared.nodes.DeclaredUnnestNode
import ai.garrovio.graph.enums.introspection.UnnestKindIntrospection
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.expressions.graph.context.resolveColumnExpression
import ai.garrovio.graph.nodes.base.AfterCommitHook
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.MetaUpdateWithData
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.introspection.UnnestNodeIntrospection
import ai.garrovio.graph.types.InternalNewFieldWithJsonRecord
import ai.garrovio.graph.types.NewFieldWithJsonRecord
import ai.garrovio.graph.types.NewFieldWithJsonRecordIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.IGarrovioField
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Extracts new fields from json/array columns. Processes [columnsToProcess]
 * using the strategy selected by [unnestKind]: JsonPath, TopLevel or ObjectsOnly.
 * Each kind defines the set of new fields that flow downstream.
 */
@Serializable
@SerialName("UnnestNode")
data class UnnestNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val columnsToProcess: List<ColumnReferenceExpression> = emptyList(),
    val unnestKind: UnnestKind = UnnestKindIntrospection.defaultValue,
    val unnestFields: List<NewFieldWithJsonRecord> = emptyList(),
    val internalUnnestFields: List<InternalNewFieldWithJsonRecord> = emptyList(),
) : CleanupNode, OnSiteCalculationNode, AfterCommitHook, MetaUpdateWithData {
    /**
     * The three size getters only report list lengths; they hold no state of their own.
     */
    val columnsToProcessSize: Int
        get() = columnsToProcess.size

    val unnestFieldsSize: Int
        get() = unnestFields.size

    val internalUnnestFieldsSize: Int
        get() = internalUnnestFields.size

    /**
     * compile reads this descriptor's members to open element scopes, and afterChange reads it to
     * build the property paths it compares changes against.
     */
    override val introspectionDescriptor: UnnestNodeIntrospection
        get() = UnnestNodeIntrospection

    /**
     * Compilation order matters: target columns first, then the selected field list, which needs
     * those columns, then the input reference and parent fields, and last the kind. Errors and
     * warnings collected in all of these scopes feed hasErrors and hasWarnings at the end.
     */
    override fun compile(commitContext: CommitContext): DeclaredUnnestNode =
        commitContext.addNode(this) {
            val inputNodeId = inputNode.nodeId
            // Every column and json path below is resolved in this input-node context, so
            // references name fields of the input table.
            val inputNodeResolveContext = currentResolveContext.nodeReferenceResolveContext(inputNodeId)
            val targetColumns = elementScope(introspectionDescriptor.columnsToProcess, inputNodeResolveContext) {
                // An empty list only adds a highlighter; compilation goes on with no target
                // columns, so the JsonPath branch then yields no compiled fields.
                if (columnsToProcess.isEmpty()) addHighlighterToScope(ListShouldNotBeEmptyError("columnsToProcess"))
                columnsToProcess.mapIndexed { index, column ->
                    indexScope(index) {
                        compileColumnExpression(column)
                    }
                }
            }
            // Only one of the two lists is compiled; the other is kept on the node but has no
            // effect on the result.
            val (compiledUnnestFields, oldFields) = if (unnestKind == UnnestKind.JsonPath) {
                elementScope(introspectionDescriptor.unnestFields, inputNodeResolveContext) {
                    // The input table's fields serve three purposes: looking up source types,
                    // reserving taken names and giving the order used for emit positions.
                    val oldFields = compileTableFieldsList(inputNodeId)
                    val oldFieldsMap = oldFields.associateBy { it.name }
                    // Every unnestFields path is compiled against the type of the first target
                    // column only; when that name is not among the input fields, the type is null.
                    val sourceColumnName: String = targetColumns.firstOrNull()?.name ?: ""
                    val sourceColumnType: FieldType? = oldFieldsMap[sourceColumnName]?.type
                    // Each record expands to one compiled field per result field that has a
                    // matching column, so the list is flattened.
                    val compiledUnnestFields = unnestFields.flatMapIndexed { index, unnestField ->
                        indexScope(index) {
                            compileUnnestField(
                                unnestField, sourceColumnType, targetColumns, oldFieldsMap, oldFields,
                                id
                            )
                        }
                    }
                    // oldFields is handed out so emitParentTableFields can reuse it instead of
                    // compiling the input fields again.
                    compiledUnnestFields to oldFields
                }
            } else {
                elementScope(introspectionDescriptor.internalUnnestFields, inputNodeResolveContext) {
                    val oldFields = compileTableFieldsList(inputNodeId)
                    val oldFieldsMap = oldFields.associateBy { it.name }
                    val oldFieldsNames = oldFields.map { it.name }
                    // Unlike the JsonPath branch, the index scope is opened inside
                    // compileInternalUnnestField, which receives the index for that purpose.
                    val compiledInternal = internalUnnestFields.mapIndexed { index, internalUnnestField ->
                        compileInternalUnnestField(index, internalUnnestField, oldFieldsMap, oldFieldsNames, id)
                    }
                    compiledInternal to oldFields
                }
            }
            val mainTable = elementScope(introspectionDescriptor.inputNode) {
                val mainNode = compileNodeReference(inputNode)
                // Parent fields are emitted together with the set of target column names taken
                // from their expressions; entries whose nameByExpression is null are dropped from
                // that set.
                emitParentTableFields(
                    inputNode,
                    targetColumns.mapNotNull { it.nameByExpression }.toSet(),
                    sourceFieldsAlreadyCompiled = oldFields,
                )
                mainNode
            }

            elementScope(introspectionDescriptor.unnestKind) {
                compileKind(unnestKind)
            }

            // unnestFields is filled from whichever branch ran, while unnestKind tells consumers
            // how to read it.
            DeclaredUnnestNode(
                declaration = this@UnnestNode,
                hasErrors = hasErrors(),
                hasWarnings = hasWarnings(),
                hashId = hash,
                providedFields = resultFieldsCollection,
                fieldsMetaInfo = fieldsMetaInfoCollection,
                dependsOnTable = mainTable,
                unnestTargets = targetColumns,
                unnestFields = compiledUnnestFields,
                unnestKind = unnestKind,
            )
        }

    /**
     * The path is compiled once per record, typed by sourceColumnType. Each result field at index
     * i is then paired with targetColumns[i], and unpaired result fields are dropped. Example: 3
     * result fields and 2 target columns give 2 compiled fields, and the third declaration is
     * skipped.
     */
    private fun CommitScope.compileUnnestField(
        unnestField: NewFieldWithJsonRecord,
        sourceColumnType: FieldType?,
        targetColumns: List<DeclaredColumnReferenceExpression>,
        oldFieldsMap: Map<String, CompiledField>,
        oldFields: List<CompiledField>,
        nodeId: NodeId
    ): List<CompiledUnnestField> {
        val jsonpath = elementScope(
            unnestField.introspectionDescriptor.path,
            currentResolveContext.jsonPathResolveContext(sourceColumnType)
        ) {
            compileJsonPathExpression(unnestField.path)
        }
        return elementScope(unnestField.introspectionDescriptor.resultFields) {
            unnestField.resultFields.mapIndexedNotNull { index, f ->
                addResultField(index, f, targetColumns, oldFieldsMap.keys, oldFields.map { it.name }, jsonpath, nodeId)
            }
        }
    }

    /**
     * Each internal field carries its own source column, so unlike the JsonPath records its path
     * is typed by that column and not by the first target column.
     */
    private fun CommitScope.compileInternalUnnestField(
        index: Int,
        internalUnnestField: InternalNewFieldWithJsonRecord,
        oldFieldsMap: Map<String, CompiledField>,
        oldFieldsNames: List<String>,
        nodeId: NodeId
    ): CompiledUnnestField {
        val introspection = internalUnnestField.introspectionDescriptor
        return indexScope(index) {
            val sourceColumn: DeclaredColumnReferenceExpression =
                elementScope(introspection.sourceColumn) {
                    compileColumnExpression(internalUnnestField.sourceColumn)
                }
            val sourceColumnType: FieldType? = oldFieldsMap[sourceColumn.name]?.type
            // The new field is placed right after its source column in input order, or at the end
            // when the source is absent. Example: with input names [a, b, c], source b has index
            // 1, so emitAt is 2; an unknown source gives 3.
            val emitAt = oldFieldsNames.indexOf(sourceColumn.name).let { if (it == -1) oldFieldsNames.size else it + 1 }
            val jsonPath = elementScope(
                introspection.path,
                currentResolveContext.jsonPathResolveContext(sourceColumnType)
            ) {
                compileJsonPathExpression(internalUnnestField.path)
            }
            val field = elementScope(introspection.field) {
                val field = compileFieldDeclaration(internalUnnestField.field)
                // The field is emitted as an Added synthetic field only when the source column
                // expression is non-empty; otherwise the compiled declaration is kept without
                // emitting anything.
                if (internalUnnestField.sourceColumn.expression != "") {
                    postponedEmitSyntheticField(
                        field, nodeId, FieldModificationStatus.Added, oldFieldsMap.keys,
                        emitAt = emitAt,
                    )
                } else {
                    field
                }
            }
            // shouldExpand marks fields whose values are expanded, as generateInternalUnnestFields
            // sets for the `_values` array field; it is compiled in its own scope.
            val shouldExpand: Boolean = elementScope(introspection.shouldExpand) {
                compileFlag(internalUnnestField.shouldExpand)
            }
            CompiledUnnestField(
                sourceColumn = sourceColumn,
                jsonPath = jsonPath,
                targetField = field,
                shouldExpand = shouldExpand
            )
        }
    }

    /**
     * Returns null when the result field has no target column at its index, which is how
     * compileUnnestField drops it.
     */
    private fun CommitScope.addResultField(
        index: Int,
        resultField: FieldDeclaration,
        targetColumns: List<DeclaredColumnReferenceExpression>,
        oldFieldsSet: Set<String>,
        oldFieldsNames: List<String>,
        jsonpath: DeclaredJsonPathExpression,
        nodeId: NodeId
    ): CompiledUnnestField? = indexScope(index) {
        // The declaration is compiled before the column check, so it is still compiled in its
        // scope even when the entry is then dropped.
        val field = compileFieldDeclaration(resultField)
        val column: DeclaredColumnReferenceExpression = targetColumns.getOrNull(index) ?: return@indexScope null
        val columnName = column.name
        // The emit position follows the same rule as for internal fields: one past the column's
        // input index, or the end when the column is not found.
        val emitAt = oldFieldsNames.indexOf(columnName).let { if (it == -1) oldFieldsNames.size else it + 1 }
        // A target column with an empty name gets no synthetic field emitted; its declaration is
        // used as compiled.
        val targetField = if (columnName != "") {
            postponedEmitSyntheticField(
                field, nodeId, FieldModificationStatus.Added, oldFieldsSet,
                emitAt = emitAt,
            )
        } else {
            field
        }
        CompiledUnnestField(
            sourceColumn = column,
            jsonPath = jsonpath,
            targetField = targetField,
            shouldExpand = false
        )
    }

    /**
     * Delegates to the shared initial-state calculation, passing whether columnsToProcess is
     * empty.
     */
    override fun applyOnSiteCalculation(input: TableData?, cellView: CellView, preview: Boolean): CellView? {
        return applyInitialStateCalculation(input, cellView, preview, columnsToProcess.isEmpty())
    }

    /**
     * Computed lazily, once per instance, from the list that unnestKind selects. Because all the
     * properties are vals, the cached list stays in line with them. Only createResultFieldsBuilder
     * reads it, and only when appendNewFields is true.
     */
    private val generatedFields: List<FieldDeclaration> by lazy {
        if (unnestKind == UnnestKind.JsonPath) {
            unnestFields.flatMap { it.resultFields }
        } else {
            internalUnnestFields.map { it.field }
        }
    }

    /**
     * Seeds a builder with every compiled field available in the context, with an empty node id
     * and Unaltered status. When appendNewFields is set, it also adds this node's own generated
     * declarations so later names are generated against them too.
     */
    private fun createResultFieldsBuilder(
        resolveContext: ResolveContext,
        appendNewFields: Boolean = false,
    ): ResultFieldsCollectionBuilder {
        val resultFieldsBuilder = ResultFieldsCollectionBuilder()
        for (field in resolveContext.availableCompiledFields) {
            resultFieldsBuilder.append(field, NodeId.empty, FieldModificationStatus.Unaltered)
        }
        if (appendNewFields) {
            for (field in generatedFields) {
                resultFieldsBuilder.append(
                    CompiledField.build(field, true),
                    NodeId.empty,
                    FieldModificationStatus.Unaltered,
                )
            }
        }
        return resultFieldsBuilder
    }

    // Builds one result field per processed column for the given json path.
    private fun createNewFieldWithJsonRecord(resolveContext: ResolveContext, resultFieldsBuilder: ResultFieldsCollectionBuilder, jsonPath: JsonPathExpression, hasToResolve: Boolean, shouldExpand: Boolean): NewFieldWithJsonRecord {
        // Each processed column must resolve in the context, or an IllegalArgumentException stops
        // the whole call. The json path is compiled against that column's type, and the name and
        // type are derived from the parsed path and the column.
        val resultFields = columnsToProcess.map { c ->
            val column = resolveContext.resolveColumnExpression(c)
                ?: throw IllegalArgumentException("Field ${c.expression} is not found in parent table")
            val jsonResolveContext = resolveContext.jsonPathResolveContext(column.type)
            val compiledJsonPath = jsonResolveContext.compileJsonPath(jsonPath.expression, hasToResolve = hasToResolve)
            val (name, type) = generateFieldDeclarationByJsonPath(
                compiledJsonPath.parsedExpression,
                column.name,
                column.type,
            )
            // With shouldExpand the derived name gets a `_values` suffix; a derived name x is
            // passed to the builder as x_values.
            resultFieldsBuilder.generateFieldDeclaration(
                name = if (shouldExpand) name + "_values" else name,
                columnType = type,
            )
        }
        return NewFieldWithJsonRecord(
            path = jsonPath,
            resultFields = resultFields,
        )
    }

    /**
     * Turns an existing field into a builder-generated declaration, keeping its name and type and
     * mapping a null format to an empty string.
     */
    private fun generateFieldDeclaration(
        resultFieldsBuilder: ResultFieldsCollectionBuilder,
        field: IGarrovioField,
    ): FieldDeclaration = resultFieldsBuilder.generateFieldDeclaration(
        name = field.name,
        columnType = field.type,
        format = field.format ?: "",
    )

    /**
     * Without goDeep, each direct field of the object becomes one record whose path is built from
     * the current path and that field. With goDeep, object-typed children recurse with the path
     * extended by that child, and only non-object leaves become records. Example: an object {a:
     * {b: int}, c: string} in deep mode gives records for b, under a's path, and for c. Names come
     * from the leaf field names, not the full path.
     */
    private fun extractObjectFields(sourceColumn: ColumnReferenceExpression, resultFieldsBuilder: ResultFieldsCollectionBuilder, type: ObjectType, goDeep: Boolean, path: String = "$"): List<InternalNewFieldWithJsonRecord> =
        if (!goDeep) {
            type.fields.map { field ->
                InternalNewFieldWithJsonRecord(
                    sourceColumn = sourceColumn,
                    field = generateFieldDeclaration(resultFieldsBuilder, field),
                    path = JsonPathExpression.fromFieldElement(path, field),
                )
            }
        } else {
            type.fields.flatMap { field ->
                when (val fieldType = field.type) {
                    is ObjectType -> {
                        extractObjectFields(sourceColumn, resultFieldsBuilder, fieldType, goDeep = true, field.toJsonPath(path))
                    }

                    else -> {
                        listOf(
                            InternalNewFieldWithJsonRecord(
                                sourceColumn = sourceColumn,
                                field = generateFieldDeclaration(resultFieldsBuilder, field),
                                path = JsonPathExpression.fromFieldElement(path, field),
                            )
                        )
                    }
                }
            }
        }

    /**
     * Generate internal unnest fields for TopLevel and ObjectsOnly modes.
     * For TopLevel: arrays become a single expanded `_values` field, objects are split into their top-level fields.
     * For ObjectsOnly: expands all objects deeply to scalar leaves.
     */
    private fun generateInternalUnnestFields(resolveContext: ResolveContext): List<InternalNewFieldWithJsonRecord> {
        // A single builder is shared by all processed columns in this call. Each column must
        // resolve, or an IllegalArgumentException is thrown. The final branch throws for JsonPath,
        // which is why both fill methods call this only for other kinds.
        val resultFieldsBuilder = createResultFieldsBuilder(resolveContext)
        return when (unnestKind) {
            UnnestKind.TopLevel -> {
                // TopLevel handles each column by type. An array gives one expanded
                // `<column>_values` record at the root path, typed by fieldTypeOrDefault. An
                // object splits into its direct fields. Any other type passes through as one root
                // record under the column's name.
                columnsToProcess.flatMap { rawExpression ->
                    val colType = resolveContext.resolveColumnExpression(rawExpression)?.type
                        ?: throw IllegalArgumentException("Field ${rawExpression.expression} is not found in parent table")
                    logger.info { "Processing Top Level '$rawExpression', colType = $colType" }
                    when (colType) {
                        is ArrayType -> {
                            listOf(
                                InternalNewFieldWithJsonRecord(
                                    sourceColumn = rawExpression,
                                    field = resultFieldsBuilder.generateFieldDeclaration(
                                        name = rawExpression.columnName + "_values",
                                        columnType = colType.fieldTypeOrDefault()
                                    ),
                                    path = JsonPathExpression.root,
                                    shouldExpand = true,
                                )
                            )
                        }
                        is ObjectType -> {
                            extractObjectFields(rawExpression, resultFieldsBuilder, colType, goDeep = false)
                        }
                        else -> {
                            listOf(
                                InternalNewFieldWithJsonRecord(
                                    sourceColumn = rawExpression,
                                    field = resultFieldsBuilder.generateFieldDeclaration(
                                        name = rawExpression.columnName,
                                        columnType = colType
                                    ),
                                    path = JsonPathExpression.root,
                                )
                            )
                        }
                    }
                }
            }

            UnnestKind.ObjectsOnly -> {
                // ObjectsOnly flattens objects down to their non-object leaves. Every other type,
                // arrays included, stays a single root record under the column name and is not
                // expanded.
                columnsToProcess.flatMap { rawExpression ->
                    val colType = resolveContext.resolveColumnExpression(rawExpression)?.type
                        ?: throw IllegalArgumentException("Field ${rawExpression.expression} is not found in parent table")
                    logger.info { "Processing ObjectsOnly '$rawExpression', colType = $colType" }
                    when (colType) {
                        is ObjectType -> {
                            extractObjectFields(rawExpression, resultFieldsBuilder, colType, goDeep = true)
                        }
                        else -> {
                            listOf(
                                InternalNewFieldWithJsonRecord(
                                    sourceColumn = rawExpression,
                                    field = resultFieldsBuilder.generateFieldDeclaration(
                                        name = rawExpression.columnName,
                                        columnType = colType
                                    ),
                                    path = JsonPathExpression.root,
                                )
                            )
                        }
                    }
                }
            }

            else -> throw IllegalStateException("Unknown UnnestKind: $unnestKind")
        }
    }

    /**
     * Build user-visible [NewFieldWithJsonRecord] entries (JsonPath mode).
     */
    private fun generateUserUnnestFields(resolveContext: ResolveContext): List<NewFieldWithJsonRecord> {
        // Rebuilds every record's result fields for the current columns while keeping each
        // record's path. Example: 2 records and 3 columns give 2 records of 3 fields each, in
        // column order, which matches the index pairing in compileUnnestField. A column that does
        // not resolve throws an IllegalArgumentException.
        val resultFieldsBuilder = createResultFieldsBuilder(resolveContext)
        return unnestFields.map { record ->
            val path = record.path
            val fields = columnsToProcess.map { column ->
                val colType = resolveContext.resolveColumnExpression(column)?.type
                    ?: throw IllegalArgumentException("Field ${column.expression} is not found in parent table")
                val jsonResolveContext = resolveContext.jsonPathResolveContext(colType)
                val compiledPath = jsonResolveContext.compileJsonPath(path.expression, hasToResolve = true)
                val (name, type) = generateFieldDeclarationByJsonPath(
                    compiledPath.parsedExpression,
                    column.columnName,
                    colType,
                )
                resultFieldsBuilder.generateFieldDeclaration(
                    name = name,
                    columnType = type,
                )
            }
            NewFieldWithJsonRecord(path = path, resultFields = fields)
        }
    }

    /**
     * Generate user [NewFieldWithJsonRecord] from TopLevel/ObjectsOnly internal unnest fields.
     * For each internal field of the first processed column, create a corresponding JsonPath field expression.
     */
    private fun generateUserUnnestFieldsFromInternalFields(resolveContext: ResolveContext): List<NewFieldWithJsonRecord> {
        // Only internal fields whose source expression equals the first processed column's
        // expression are converted. Each one becomes a record with one field per processed column,
        // keeping the `_values` suffix when the field was expanded. With no processed column, the
        // result is empty.
        val sourceColumn = columnsToProcess.firstOrNull() ?: return emptyList()
        val resultFieldsBuilder = createResultFieldsBuilder(resolveContext)
        return internalUnnestFields
            .filter { it.sourceColumn.expression == sourceColumn.expression }
            .map { internalField ->
                createNewFieldWithJsonRecord(
                    resolveContext = resolveContext,
                    resultFieldsBuilder = resultFieldsBuilder,
                    jsonPath = internalField.path,
                    hasToResolve = true,
                    shouldExpand = internalField.shouldExpand,
                )
            }
    }

    /**
     * Fill unnest fields when columns change, depending on which kind of field list the node uses.
     */
    private fun fillUnnestFieldsAfterColumnsChange(transaction: GraphTransaction, resolveContext: ResolveContext): UnnestNode =
        if (unnestKind == UnnestKind.JsonPath && unnestFields.isNotEmpty()) {
            // JsonPath with existing records regenerates them for the new columns. JsonPath with
            // no records is left unchanged, since there is no path to rebuild from. Any other kind
            // always regenerates its internal list.
            transaction.modifyUnnestNode(this) {
                unnestFields = generateUserUnnestFields(resolveContext)
            }
        } else if (unnestKind != UnnestKind.JsonPath) {
            transaction.modifyUnnestNode(this) {
                internalUnnestFields = generateInternalUnnestFields(resolveContext)
            }
        } else {
            this
        }

    /**
     * Fill unnest fields when kind changes, depending on which kind of field list the node uses.
     */
    private fun fillUnnestFieldsAfterKindChange(transaction: GraphTransaction, resolveContext: ResolveContext): UnnestNode =
        if (unnestKind == UnnestKind.JsonPath && unnestFields.isEmpty()) {
            // Switching to JsonPath seeds records only when none exist, and derives them from the
            // internal fields still left over from the previous kind.
            val newFields = generateUserUnnestFieldsFromInternalFields(resolveContext)
            transaction.modifyUnnestNode(this) {
                unnestFields = newFields
            }
        } else if (unnestKind != UnnestKind.JsonPath) {
            val newInternal = generateInternalUnnestFields(resolveContext)
            // For other kinds the node is modified only when the regenerated list differs from the
            // current one by ==, so an unchanged list issues no modification.
            if (newInternal != internalUnnestFields) {
                transaction.modifyUnnestNode(this) {
                    internalUnnestFields = newInternal
                }
            } else {
                this
            }
        } else {
            this
        }

    /**
     * Add a new unnest field from a jsonpath expression and affected column.
     * Creates the field declaration with a new name and adds to [unnestFields].
     */
    fun addUnnestFieldOfColumn(
        transaction: GraphTransaction,
        resolveContext: ResolveContext,
        takenNames: Set<String>,
        affectedColumn: CompiledField,
        jsonPath: String,
        unnestKind: UnnestKind = UnnestKind.JsonPath,
    ): UnnestNode {
        // The new field is named from the path and the column and then made unique against
        // takenNames with an empty prefix. Only the final name depends on takenNames.
        val columnReference = ElementFactory.createColumnReferenceExpressionFromColumnName(affectedColumn.name)
        val jsonResolveContext = resolveContext.jsonPathResolveContext(affectedColumn.type)
        val compiledJsonPath = jsonResolveContext.compileJsonPath(jsonPath, hasToResolve = true)
        val (possibleName, type) = generateFieldDeclarationByJsonPath(
            compiledJsonPath.parsedExpression,
            affectedColumn.name,
            affectedColumn.type,
        )
        val name = NameUtils.newName(takenNames, "", possibleName)
        val fieldDeclaration = FieldDeclaration(
            name = name,
            type = type,
        )
        // Inside the modification, the kind is set from the argument, which defaults to JsonPath.
        // The column is appended only if an equal reference is not already present.
        return transaction.modifyUnnestNode(this) {
            this.unnestKind = unnestKind
            if (!this.columnsToProcess.contains(columnReference)) {
                columnsToProcess = this.columnsToProcess + columnReference
            }
            val jsonPathExpression = JsonPathExpression(jsonPath)
            // Records are matched by equal path. A new path adds a record with a single field,
            // while an existing path gets the field appended. compile pairs resultFields with
            // columnsToProcess by index, so the field's position in that list decides which column
            // it is compiled against.
            val index = this.unnestFields.indexOfFirst { it.path == jsonPathExpression }
            if (index == -1) {
                unnestFields = (this.unnestFields + NewFieldWithJsonRecord(
                    path = jsonPathExpression,
                    resultFields = listOf(fieldDeclaration)
                ))
            } else {
                val modifiedFields = this.unnestFields.toMutableList()
                modifiedFields[index] = this.unnestFields[index].copy(
                    resultFields = this.unnestFields[index].resultFields + fieldDeclaration
                )
                unnestFields = modifiedFields
            }
        }
    }

    /**
     * Expand an array column: set kind to TopLevel and add an expanded `_values` internal field for it.
     */
    fun expandArrayOfColumn(transaction: GraphTransaction, resolveContext: ResolveContext, affectedColumn: IGarrovioField): UnnestNode {
        // Throws IllegalStateException for a non-array column before anything is changed.
        val columnType = affectedColumn.type
        if (columnType !is ArrayType) {
            throw IllegalStateException("Column ${affectedColumn.name} must be Array type")
        }
        val resultFieldsBuilder = createResultFieldsBuilder(resolveContext)
        val columnExpression = ElementFactory.createColumnReferenceExpressionFromColumnName(affectedColumn.name)
        // The node is reduced to this one column with one expanded `<column>_values` record at the
        // root path. unnestFields is not touched.
        return transaction.modifyUnnestNode(this) {
            unnestKind = UnnestKind.TopLevel
            columnsToProcess = listOf(columnExpression)
            internalUnnestFields = (listOf(
                InternalNewFieldWithJsonRecord(
                    sourceColumn = columnExpression,
                    field = resultFieldsBuilder.generateFieldDeclaration(
                        name = columnExpression.columnName + "_values",
                        columnType = columnType.fieldTypeOrDefault(),
                    ),
                    path = JsonPathExpression.root,
                    shouldExpand = true,
                )
            ))
        }
    }

    /**
     * Build a new unnest field from a jsonpath expression without changing the node.
     * Names already used by the current fields are taken into account.
     */
    fun createUnnestFieldFromPath(
        resolveContext: ResolveContext,
        jsonPath: String
    ): NewFieldWithJsonRecord {
        // Nothing on the node is changed. The builder also holds this node's generated fields, and
        // the path is compiled with hasToResolve set to false before one field is built per
        // processed column.
        val resultFieldsBuilder = createResultFieldsBuilder(resolveContext, appendNewFields = true)
        return createNewFieldWithJsonRecord(
            resolveContext = resolveContext,
            resultFieldsBuilder = resultFieldsBuilder,
            jsonPath = JsonPathExpression.fromExpression(jsonPath),
            hasToResolve = false,
            shouldExpand = false,
        )
    }

    /**
     * Replace all internal unnest fields with the given list.
     * Returns an action that works with GraphTransaction.
     */
    fun replaceInternalFields(internalUnnestFields: List<InternalNewFieldWithJsonRecord>): (GraphTransaction) -> Unit = {
        it.modifyUnnestNode(this) {
            // Inside the builder the qualified this is the node being modified, while the right
            // side is the parameter that shadows the property. Nothing changes until the returned
            // lambda runs with a transaction.
            this.internalUnnestFields = internalUnnestFields
        }
    }

    /**
     * A new node starts in JsonPath mode with default columns taken from the creation options,
     * falling back to an empty list, and one default record.
     */
    override fun initiate(transaction: GraphTransaction, compiledGraph: CompiledGraph, initialCreatedOptions: InitialCreatedOptions, elementFactory: ElementFactory): Node {
        return transaction.modifyUnnestNode(this) {
            columnsToProcess = (
                getDefaultMultipleColumns(
                    initialCreatedOptions,
                    elementFactory::createColumnReferenceExpressionFromColumnName,
                    emptyList(),
                )
            )
            unnestKind = UnnestKind.JsonPath
            unnestFields = listOf(NewFieldWithJsonRecordIntrospection.defaultValue)
        }
    }

    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): UnnestNode {
        // Without an input node there is no context to regenerate fields from, so the node stays
        // as it is.
        if (inputNode.nodeId.isEmpty()) return this

        if (!afterChangeBundle.path.isEmpty() && skipPathPropertyProcessing(afterChangeBundle.path)) {
            return this
        }
        // The resolve context is looked up at the columnsToProcess property path; if the compiled
        // graph has none, nothing is regenerated.
        val columnsToProcessPath: PathIdentity = propertyPath(introspectionDescriptor.columnsToProcess.identity)
        val resolveContext = compiledGraph.getResolveContext(columnsToProcessPath) ?: return this
        // An empty change path, or one for which the columnsToProcess path isParentFor, refills
        // for new columns. A change exactly at the unnestKind path refills for the new kind. Any
        // other change leaves the node as it is.
        return if (afterChangeBundle.path.isEmpty() || columnsToProcessPath.isParentFor(afterChangeBundle.path)) {
            fillUnnestFieldsAfterColumnsChange(transaction, resolveContext)
        } else {
            val unnestKindPath: PathIdentity = propertyPath(introspectionDescriptor.unnestKind.identity)
            if (unnestKindPath == afterChangeBundle.path) {
                fillUnnestFieldsAfterKindChange(transaction, resolveContext)
            } else {
                this
            }
        }
    }
}

/**
 * File-level logger used for the per-column info messages in generateInternalUnnestFields.
 */
private val logger = KotlinLogging.logger {}
