/*
 * PivotNode is a serializable graph node that pivots an input table. The values of one source
 * column become output columns or rows, grouped by the groupBy fields and summarized by the
 * aggregations. compile walks each property inside commitContext.addNode scopes in a fixed order:
 * group-by columns, then the input reference and its re-emitted fields, then the aggregation
 * expressions, then the pivot values. It then builds the declared node type that matches kind, and
 * the set allDependsOn is shared between the aggregation and value steps. initiate seeds a new
 * node with a totals group-by and one aggregation, afterChange routes column-reference edits to
 * fillAggregationInvocation, and fillColumns turns raw database values into literal expressions,
 * returning a transaction callback only when they differ from the current ones.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.PivotKind
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.highlighter.PivotNodeColumnNamingError
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyPivotNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledSortBy
import ai.garrovio.graph.declared.DeclaredColumnValues
import ai.garrovio.graph.declared.getDefaultSingleColumn
import ai.garrovio.graph.declared.isNumericColumn
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredComplexNode
import ai.garrovio.graph.declared.nodes.DeclaredPivotNodeValuesAreColumns
import ai.garrovio.graph.declared.nodes.DeclaredPivotNodeValuesAreRows
import ai.garrovio.graph.enums.introspection.PivotKindIntrospection
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.AfterCommitHook
import ai.garrovio.graph.nodes.base.FollowUpNode
import ai.garrovio.graph.nodes.base.MetaUpdateWithData
import ai.garrovio.graph.nodes.base.NodeWithAggregations
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.introspection.PivotNodeIntrospection
import ai.garrovio.graph.types.AggregationType
import ai.garrovio.graph.types.ColumnValues
import ai.garrovio.graph.types.ColumnValuesIntrospection
import ai.garrovio.graph.types.FieldToGroupBy
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The node is serialized under the name "PivotNode". Every property except id has a default taken
 * from an introspection object, so a declaration that omits them still deserializes.
 */
@Serializable
@SerialName("PivotNode")
data class PivotNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,

    @SerialName("valuesAsColumns")
    val valuesAsColumns: ColumnValues = ColumnValuesIntrospection.defaultValue,
    val groupBy: List<FieldToGroupBy> = listOf(),
    val aggregations: List<AggregationType> = listOf(),
    val kind: PivotKind = PivotKindIntrospection.defaultValue,
) : FollowUpNode, NodeWithAggregations, AfterCommitHook, MetaUpdateWithData {

    /**
     * compile passes members of this descriptor to elementScope, so each compiled part is scoped
     * to the matching property of the node.
     */
    override val introspectionDescriptor get() = PivotNodeIntrospection

    /**
     * Fields are emitted in this order: group-by fields, the optional "Values function" field,
     * then the pivot value fields. Any IllegalArgumentException thrown inside the aggregation step
     * escapes the whole compile.
     */
    override fun compile(commitContext: CommitContext): DeclaredComplexNode =
        commitContext.addNode(this) {
            // True when the values source column expression is blank, or when there is exactly one
            // group-by entry and its column expression is blank. The result is handed to the
            // declared node as noValueLoading and also suppresses the "Loading..." placeholder
            // further down.
            val nothingToPivot =
                this@PivotNode.valuesAsColumns.sourceColumn.sourceColumn.expression.isBlank()
                        || (this@PivotNode.groupBy.size == 1 && this@PivotNode.groupBy.first().sourceColumn.column.expression.isBlank())

            // This is a var because the group-by lambda below sets it. Once any group-by entry is
            // a totals marker it stays true.
            var addTotals = false

            // Column references in the group-by, aggregation and values scopes resolve against the
            // input node named by inputNode.nodeId.
            val inputNodeResolveContext = currentResolveContext.nodeReferenceResolveContext(
                this@PivotNode.inputNode.nodeId
            )

            // mapIndexedNotNull drops totals entries and entries with a blank column expression,
            // so the list can be shorter than the declared groupBy. For example, [totals, region]
            // yields one CompiledSortBy for region.
            val groupBy =
                elementScope(this@PivotNode.introspectionDescriptor.groupBy, inputNodeResolveContext) {
                    this@PivotNode.groupBy.mapIndexedNotNull { index, fieldToGroupBy ->
                        indexScope(index) {

                            val groupBySourceColumn = fieldToGroupBy.sourceColumn
                            // The flag is raised before the entry is dropped below, so a
                            // totals-only groupBy still produces addTotals = true with an empty
                            // compiled list.
                            if (groupBySourceColumn.isTotals) addTotals = true

                            val sourceColumnValue = elementScope(fieldToGroupBy.introspectionDescriptor.sourceColumn) {
                                // The totals flag is compiled for every entry, including totals
                                // entries whose column is skipped.
                                compileFlag(groupBySourceColumn.isTotals)

                                elementScope(groupBySourceColumn.introspectionDescriptor.column) {
                                    // Totals entries get no column compilation, so
                                    // sourceColumnValue is null and the entry is filtered out.
                                    if (groupBySourceColumn.isTotals) {
                                        null
                                    } else {
                                        compileColumnExpression(
                                            groupBySourceColumn.column
                                        )
                                    }
                                }
                            }

                            // The sort kind is compiled even for entries that end up dropped, so
                            // its scope is always visited.
                            elementScope(fieldToGroupBy.introspectionDescriptor.sortKind) {
                                compileKind(
                                    fieldToGroupBy.sortKind
                                )
                            }

                            // A blank expression drops the entry even when compileColumnExpression
                            // returned a value.
                            if (sourceColumnValue == null || groupBySourceColumn.column.expression.isBlank()) {
                                null
                            } else {
                                // The sort kind stored here comes straight from the declaration,
                                // not from the compileKind result.
                                CompiledSortBy(
                                    sourceColumnValue,
                                    fieldToGroupBy.sortKind
                                )
                            }
                        }
                    }
                }

            // This scope yields the compiled input reference as table. Inside it, the input
            // table's compiled fields are gathered so that group-by columns can be re-emitted
            // under their original identity.
            val table: CompiledNodeReference = elementScope(this@PivotNode.introspectionDescriptor.inputNode) {
                val inputTable = compileNodeReference(
                    this@PivotNode.inputNode
                )

                val result = compileTableFields(
                    this@PivotNode.inputNode.nodeId
                )

                for (groupBySortBy in groupBy) {
                    // The lookup key is the name of the parsed expression. The result is null when
                    // the expression did not parse or when no input field has that name.
                    val groupByField = groupBySortBy.targetColumn.parsedExpression?.let {
                        result[it.expression.name]
                    }

                    // A matching input field is passed through as a parent field tied to the input
                    // reference id. Otherwise a synthetic field with the target column name is
                    // created on this node instead.
                    if (groupByField != null)
                        emitParentField(
                            compiledField = groupByField,
                            nodeId = inputTable.referenceId,
                            modificationStatus = FieldModificationStatus.Unaltered,
                        )
                    else {
                        compileSyntheticField(
                            columnName = groupBySortBy.targetColumn.name,
                            nodeId = this@PivotNode.id,
                            commitContext = commitContext,
                            modificationStatus = FieldModificationStatus.Unaltered
                        )
                    }
                }

                // Add also "Values function" field:
                if (this@PivotNode.kind == PivotKind.ValuesAreRows && this@PivotNode.aggregations.size > 1) {
                    // Only ValuesAreRows with two or more aggregations gets this extra column. One
                    // aggregation, or kind ValuesAreColumns, adds nothing.
                    compileSyntheticField(
                        columnName = "Values function",
                        nodeId = this@PivotNode.id,
                        commitContext = commitContext,
                        modificationStatus = FieldModificationStatus.Unaltered
                    )
                }

                inputTable
            }


            // This set collects the names of input columns used by the aggregations and by the
            // pivot source column. It is passed as usedPreviousFields and is also the input to
            // NameUtils.newName for blank value names.
            val allDependsOn = mutableSetOf<String>()

            // mapIndexed keeps one expression per declared aggregation, in order. Unlike groupBy
            // nothing is dropped, and a failed entry throws instead.
            val aggregations: List<DeclaredValueExpression> = elementScope(this@PivotNode.introspectionDescriptor.aggregations, inputNodeResolveContext) {
                this@PivotNode.aggregations.mapIndexed { index, aggregationType ->
                    indexScope(index, currentResolveContext.exprResolveContext(
                        expectedLiteralType = AnyType
                    )) {

                        // customFormula picks between two paths: an expression built from a
                        // function name and a column, or the user's own expression compiled as
                        // written.
                        compileFlag(
                            aggregationType.customFormula
                        )

                        val aggregationExpressionConstructed: DeclaredValueExpression? = elementScope(aggregationType.introspectionDescriptor.aggregationInvocationType, currentResolveContext.exprResolveContext(
                            expectedLiteralType = AnyType,
                            allowsAnyReference = true
                        )) {

                            elementScope(aggregationType.aggregationInvocationType.introspectionDescriptor.aggregationFunction) {
                                // The function kind is only compiled for non-custom aggregations,
                                // so a custom formula leaves this scope empty.
                                if(!aggregationType.customFormula) {
                                    compileKind(aggregationType.aggregationInvocationType.aggregationFunction)
                                }
                            }
                            val aggregationFunction = aggregationType.aggregationInvocationType.aggregationFunction.name

                            // The column to process is compiled only without a custom formula. It
                            // is later required by the constructed expression.
                            val columnToProcess: DeclaredColumnReferenceExpression? = elementScope(aggregationType.aggregationInvocationType.introspectionDescriptor.columnToProcess) {
                                if (!aggregationType.customFormula)
                                    compileColumnExpression(
                                        aggregationType.aggregationInvocationType.columnToProcess
                                    )
                                else null
                            }

                            // The function name is looked up in the commit context's function
                            // table, and an unknown name throws. The text is the found function's
                            // name wrapped around the column's raw expression: a function named
                            // SUM and the column amount give "SUM(amount)".
                            if (!aggregationType.customFormula) {
                                // Lookup function
                                val dbFunction =
                                    commitContext.functionDeclarationProvider.getFunction(aggregationFunction)
                                        ?: throw IllegalArgumentException("Aggregation function $aggregationFunction not found in function table")

                                compileValueExpression(
                                    valueExpression = ValueExpression(
                                        expression = "${dbFunction.name}(${(columnToProcess ?: throw IllegalArgumentException("Required ColumnToProcessed variable was not compiled")).rawExpression})"
                                    )
                                )
                            } else null
                        }

                        // The user's expression is compiled only when customFormula is set;
                        // otherwise this scope yields null.
                        val customAggregationExpression = elementScope(aggregationType.introspectionDescriptor.expression, currentResolveContext.exprResolveContext(
                            expectedLiteralType = AnyType,
                            allowsAnyReference = true
                        )) {
                            if (aggregationType.customFormula) {
                                compileValueExpression(
                                    aggregationType.expression
                                )
                            } else null
                        }

                        // This takes the result of the path chosen by customFormula and throws if
                        // that path produced null.
                        val aggregationExpression = if(aggregationType.customFormula) {
                            (customAggregationExpression ?: throw IllegalArgumentException("Compiled customAggregationExpression was null"))
                        } else {
                            (aggregationExpressionConstructed ?: throw IllegalArgumentException("Compiled constructedAggregationExpression was null"))
                        }

                        // Each aggregation's dependencies join allDependsOn before the values
                        // step, which names blank fields from this set.
                        allDependsOn.addAll(aggregationExpression.dependsOn)
                        aggregationExpression
                    }
                }
            }

            elementScope(this@PivotNode.introspectionDescriptor.kind) {
                compileKind(this@PivotNode.kind)
            }

            // The source column and its sort kind are compiled first, then every value becomes a
            // field, which is sorted and emitted according to kind.
            val valuesAsColumns = elementScope(this@PivotNode.introspectionDescriptor.valuesAsColumns, inputNodeResolveContext) {

                val compiledValuesAsColumnsSourceColumn = elementScope(this@PivotNode.valuesAsColumns.introspectionDescriptor.sourceColumn) {

                    val compiledSourceColumn = elementScope(this@PivotNode.valuesAsColumns.sourceColumn.introspectionDescriptor.sourceColumn) {
                        compileColumnExpression(
                            this@PivotNode.valuesAsColumns.sourceColumn.sourceColumn
                        )
                    }

                    elementScope(this@PivotNode.valuesAsColumns.sourceColumn.introspectionDescriptor.sortKind) {
                        compileKind(this@PivotNode.valuesAsColumns.sourceColumn.sortKind)
                    }

                    // The pivot source column counts as a used input column alongside the
                    // aggregation dependencies.
                    allDependsOn.add(compiledSourceColumn.name)

                    CompiledSortBy(
                        compiledSourceColumn,
                        this@PivotNode.valuesAsColumns.sourceColumn.sortKind
                    )
                }

                // Each value is compiled as a field whose expected literal type is the parsed type
                // of the source column, falling back to AnyType when it did not parse.
                val compiledValuesAsColumnsValues = elementScope(this@PivotNode.valuesAsColumns.introspectionDescriptor.values) {
                    this@PivotNode.valuesAsColumns.values.mapIndexed { index, value ->
                        indexScope(index, currentResolveContext.exprResolveContext(
                            expectedLiteralType = compiledValuesAsColumnsSourceColumn.targetColumn.parsedExpression?.type ?: AnyType,
                        )){
                            compileValueExpressionAsField(
                                valueExpression = value,
                                column = compiledValuesAsColumnsSourceColumn.targetColumn,
                                nodeId = this@PivotNode.id,
                                commitContext = commitContext
                            )
                        }
                    }.let {
                        // ASC sorts the value fields by name in ascending order, and every other
                        // sort kind sorts them descending. Names b, a, c become a, b, c under ASC
                        // and c, b, a otherwise.
                        when (compiledValuesAsColumnsSourceColumn.sortKind) {
                            SortKind.ASC -> {
                                it.sortedBy { it.name }
                            }

                            else -> {
                                it.sortedByDescending { it.name }
                            }
                        }
                    }.onEach { compiledField ->
                        if(this@PivotNode.kind == PivotKind.ValuesAreColumns) {
                            // In ValuesAreColumns mode each value field is emitted once per
                            // aggregation, so 2 values and 3 aggregations emit 6 fields.
                            aggregations.forEach { pivotNodeAggregation ->
                                val outCompiledField = if (this@PivotNode.aggregations.size > 1) compiledField.let {
                                    createCompiledField(
                                        "${it.name}/${pivotNodeAggregation.rawExpression}",
                                        this@PivotNode.id,
                                        commitContext,
                                        it.type,
                                        it.format,
                                    )
                                } else compiledField

                                // A blank value name is replaced with
                                // NameUtils.newName(allDependsOn). The slash name built above is
                                // discarded in that case, and only its type and format are kept.
                                val finalFieldToEmit = if (compiledField.name.isBlank()) {
                                    outCompiledField.let {
                                        // Set a default Name
                                        createCompiledField(
                                            NameUtils.newName(allDependsOn),
                                            this@PivotNode.id,
                                            commitContext,
                                            it.type,
                                            it.format,
                                        )
                                    }
                                } else outCompiledField

                                emitSyntheticField(
                                    compiledField = finalFieldToEmit,
                                    nodeId = this@PivotNode.id,
                                    modificationStatus = FieldModificationStatus.Added
                                )
                            }
                        } else {
                            // In ValuesAreRows mode each value field is emitted once, however many
                            // aggregations there are.
                            emitSyntheticField(
                                compiledField = compiledField,
                                nodeId = this@PivotNode.id,
                                modificationStatus = FieldModificationStatus.Added
                            )
                        }
                    }
                }

                // An empty value list marks the source column with a naming error. Unless
                // nothingToPivot is set, a placeholder field with Loading status is added too.
                if(compiledValuesAsColumnsValues.isEmpty()) {
                    addHighlighterToScope(
                        highlighter = PivotNodeColumnNamingError(
                            targetField = compiledValuesAsColumnsSourceColumn.targetColumn.name
                        )
                    )

                    if(!nothingToPivot) compileSyntheticField(
                        columnName = "Loading...",
                        nodeId = this@PivotNode.id,
                        commitContext = commitContext,
                        modificationStatus = FieldModificationStatus.Loading
                    )
                }

                // The values are stored in sorted order, not in declared order.
                DeclaredColumnValues(
                    sourceColumn = compiledValuesAsColumnsSourceColumn.targetColumn,
                    values = compiledValuesAsColumnsValues
                )
            }

            // Both branches pass the same arguments; kind only selects the declared node type.
            if(this@PivotNode.kind == PivotKind.ValuesAreColumns) {
                // hasErrors and hasWarnings are read only after every scope above has been
                // compiled.
                DeclaredPivotNodeValuesAreColumns(
                    declaration = this@PivotNode,
                    hasErrors = hasErrors(),
                    hasWarnings = hasWarnings(),
                    instanceId = hash,
                    providedFields = resultFieldsCollection,
                    fieldsMetaInfo = fieldsMetaInfoCollection,
                    dependsOnTable = table,
                    valuesAsColumns = valuesAsColumns,
                    groupBy = groupBy,
                    aggregations = aggregations,
                    usedPreviousFields = allDependsOn.toList(),
                    noValueLoading = nothingToPivot,
                    addTotals = addTotals,
                )
            } else {
                DeclaredPivotNodeValuesAreRows(
                    declaration = this@PivotNode,
                    hasErrors = hasErrors(),
                    hasWarnings = hasWarnings(),
                    hashId = hash,
                    providedFields = resultFieldsCollection,
                    fieldsMetaInfo = fieldsMetaInfoCollection,
                    dependsOnTable = table,
                    valuesAsColumns = valuesAsColumns,
                    groupBy = groupBy,
                    aggregations = aggregations,
                    usedPreviousFields = allDependsOn.toList(),
                    noValueLoading = nothingToPivot,
                    addTotals = addTotals,
                )
            }
        }

    /**
     * Replaces groupBy with a single totals entry. It pre-fills the aggregation with the default
     * column only when that column exists and is numeric in the input node; otherwise it uses a
     * default aggregation.
     */
    override fun initiate(transaction: GraphTransaction, compiledGraph: CompiledGraph, initialCreatedOptions: InitialCreatedOptions, elementFactory: ElementFactory): PivotNode {
        return transaction.modifyPivotNode(this) {
            this.groupBy = listOf(
                elementFactory.createFieldToGroupBy(
                    sourceColumn = elementFactory.createGroupByColumnReference(isTotals = true)
                )
            )

            // This can be null, and in that case the numeric check is skipped and the default
            // aggregation is used.
            val columnToProcess = getDefaultSingleColumn(initialCreatedOptions, elementFactory)

            this.aggregations = if (columnToProcess != null && isNumericColumn(
                    this@PivotNode.inputNode.nodeId.path,
                    columnToProcess,
                    compiledGraph
                )
            ) {
                listOf(
                    elementFactory.createAggregationType(
                        aggregationInvocationType = elementFactory.createAggregationInvocation(columnToProcess),
                        customFormula = false,
                    )
                )
            } else {
                listOf(elementFactory.createAggregationType())
            }
        }
    }

    /**
     * Only edits whose new value is a ColumnReferenceExpression change the node. Any other value
     * returns this node unchanged.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): PivotNode {
        val value = afterChangeBundle.value
        val path = afterChangeBundle.path
        return when (value) {
            is ColumnReferenceExpression -> {
                // The edited path points at the column reference itself, so its parent path
                // identifies the enclosing element that fillAggregationInvocation works on.
                val elementPath = path.parentPath

                this.fillAggregationInvocation(
                    transaction = transaction,
                    columnReferenceExpression = value,
                    elementPath = elementPath,
                    compiledGraph = compiledGraph
                )
            }

            else -> this
        }
    }

    /**
     * These counts read the current lists and are not cached.
     */
    val groupBySize: Int get() = this.groupBy.size
    val aggregationsSize: Int get() = this.aggregations.size

    /**
     * Builds a copy of valuesAsColumns with the same source column and new literal values. It
     * returns null when nothing would change, or a callback that applies the copy inside a
     * transaction when it is invoked.
     */
    fun fillColumns(values: List<String>, colType: FieldType?) : ((GraphTransaction) -> Unit)? {

        // The source column, including its sort kind, is carried over unchanged; only the values
        // are replaced.
        val sourceColumn =  valuesAsColumns.sourceColumn

        fun shape(dbValueRaw: String) : String {
            fun String.escapeString(): String {
                return "\"" + StringUtils.escapeStringLiteral(this@escapeString) + "\""
            }

            // Float and Integer values are kept as written, and Boolean values are lowercased, so
            // "TRUE" becomes true. Everything else, including a null type, becomes a quoted string
            // with inner backslashes and double quotes backslash-escaped: a"b becomes "a\"b".
            return when (colType) {
                PrimitiveType.Float, PrimitiveType.Integer -> dbValueRaw
                PrimitiveType.Boolean ->  dbValueRaw.lowercase()
                else -> dbValueRaw.escapeString()
            }
        }

        // Each raw value maps to one expression, in the same order and with duplicates kept. Under
        // a String type, the values a and b become "a" and "b", quoted.
        val valueExpressions: List<ValueExpression> = values.map { value ->
            val dbValueRaw = shape(value)

            ValueExpression(
                expression = dbValueRaw
            )
        }

        val valuesAsColumnsModified = ColumnValues(
            sourceColumn = sourceColumn,
            values = valueExpressions
        )

        // The new ColumnValues is compared with == against the current one. Equal content returns
        // null, so the caller can skip opening a transaction.
        return if(valuesAsColumnsModified == valuesAsColumns) {
            null
        } else ({ transaction ->
            transaction.modifyPivotNode(this) {
                // Nothing is modified until the returned lambda runs with a transaction; it then
                // replaces valuesAsColumns through modifyPivotNode.
                this.valuesAsColumns = valuesAsColumnsModified
            }
        })
    }
}
