/*
 * Defines a serializable group-by graph node: it groups the rows of one input node by chosen
 * columns and adds aggregation columns, and compiles that setup into a DeclaredGroupByNode.
 * compile runs inside commitContext.addNode. It compiles the input reference and the input table's
 * fields first, then the grouping entries, then the aggregation columns. Both later passes share
 * the mutable set usedPreviousFields, which collects the input fields they consume and the column
 * names they take. Grouping must run before aggregations, because generated names are drawn from
 * the input field names plus that set. initiate fills default grouping and aggregation when the
 * node is created, and afterChange reacts to edits of column references.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyGroupByNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledSortByColumnOrAggregation
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.getDefaultMultipleColumns
import ai.garrovio.graph.declared.getDefaultSingleColumn
import ai.garrovio.graph.declared.isNumericColumn
import ai.garrovio.graph.declared.nodes.DeclaredGroupByNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.FollowUpNode
import ai.garrovio.graph.nodes.base.NodeWithAggregations
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.introspection.GroupByNodeIntrospection
import ai.garrovio.graph.types.AggregationExpression
import ai.garrovio.graph.types.FieldToGroupBy
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the name GroupByNode; every property except id has a default, so a node can be
 * built from its id alone.
 */
@Serializable
@SerialName("GroupByNode")
public data class GroupByNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    public val groupBy: List<FieldToGroupBy> = emptyList(),
    public val aggregationColumns: List<AggregationExpression> = emptyList(),
) : FollowUpNode, NodeWithAggregations {
    /**
     * Read from the list on each access rather than stored, so it always matches groupBy;
     * aggregationColumnsSize below works the same way.
     */
    public val groupBySize: Int
        get() = groupBy.size

    public val aggregationColumnsSize: Int
        get() = aggregationColumns.size

    override val introspectionDescriptor: GroupByNodeIntrospection
        get() = GroupByNodeIntrospection

    override fun compile(commitContext: CommitContext): DeclaredGroupByNode =
        commitContext.addNode(this) {
            // fields maps each input column name to its compiled field; later steps look names up
            // in it and avoid its keys when inventing names.
            val (sourceTable, fields) = elementScope(introspectionDescriptor.inputNode) {
                Pair(
                    compileNodeReference(inputNode),
                    compileTableFields(inputNode.nodeId)
                )
            }
            // A mutableSetOf keeps insertion order, so the list passed to DeclaredGroupByNode
            // follows the order in which names were first used.
            val usedPreviousFields = mutableSetOf<String>()
            // Becomes true if at least one grouping entry is a totals marker, no matter where it
            // sits in the list.
            var addTotals = false
            // mapIndexedNotNull drops totals markers and entries with an empty expression, so the
            // compiled list can be shorter than the declared one. For example, entries [totals, a,
            // empty] give one compiled entry for a, with addTotals true.
            val groupBy = elementScope(introspectionDescriptor.groupBy, currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)) {
                this@GroupByNode.groupBy.mapIndexedNotNull { index, groupBy ->
                    indexScope(index) {
                        val column = elementScope(groupBy.introspectionDescriptor.sourceColumn) {
                            // The flag is compiled for every entry, including ones that are
                            // dropped later.
                            compileFlag(groupBy.sourceColumn.isTotals)
                            elementScope(groupBy.sourceColumn.introspectionDescriptor.column) {
                                // A totals entry compiles no column; the null returned here is
                                // what the branch below treats as totals.
                                if (groupBy.sourceColumn.isTotals) null
                                else compileColumnExpression(groupBy.sourceColumn.column, true)
                            }
                        }
                        // The sort kind is compiled for every entry, including totals markers and
                        // dropped entries.
                        elementScope(groupBy.introspectionDescriptor.sortKind) {
                            compileKind(groupBy.sortKind)
                        }
                        // An entry without a compiled column stands for the totals row
                        if (column == null) {
                            addTotals = true
                            null
                        } else {
                            // An empty expression is dropped here even though it was compiled
                            // above.
                            if (groupBy.sourceColumn.column.expression.isEmpty()) {
                                null
                            } else {
                                // When the input has no field under the column's name, a String
                                // field is created instead; a blank name gets a fresh name that
                                // avoids input field names and names already used.
                                var sourceField = fields[column.name]
                                if (sourceField == null) sourceField =
                                    createCompiledField(
                                        column.name.ifBlank { NameUtils.newName(fields.keys + usedPreviousFields) },
                                        id,
                                        commitContext,
                                        PrimitiveType.String
                                    )
                                // Marks the source field as Used on the input table.
                                emitParentField(sourceField, sourceTable.referenceId, FieldModificationStatus.Used)
                                usedPreviousFields += sourceField.name
                                CompiledSortByColumnOrAggregation(
                                    column,
                                    null,
                                    groupBy.sortKind
                                )
                            }
                        }
                    }
                }
            }

            // Resolved against the input node's columns, like grouping; each aggregation also adds
            // to usedPreviousFields, so later ones avoid earlier names.
            val aggregationColumns = elementScope(introspectionDescriptor.aggregationColumns, currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)) {
                this@GroupByNode.aggregationColumns.mapIndexedNotNull { index, aggregationExpression ->
                    indexScope(index) {
                        compileAggregationColumn(
                            id,
                            aggregationExpression,
                            commitContext,
                            usedPreviousFields,
                            fields
                        )
                    }
                }
            }
            // The requireNotNull throws IllegalArgumentException if any compiled grouping entry
            // lacks a target column, which aborts the whole compile.
            DeclaredGroupByNode(
                this@GroupByNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                sourceTable,
                aggregationColumns,
                groupBy.map { requireNotNull(it.targetColumn) { "Required target column in $it was null" } },
                groupBy,
                addTotals,
                usedPreviousFields.toList(),
            )
        }

    /**
     * Returns null when the aggregation yields no expression. Otherwise it returns the new
     * synthetic field paired with its expression. With customFormula, the user's expression is
     * compiled as written. Without it, text is built from the function declaration's name and the
     * column's raw expression and then compiled. For example, a declaration named SUM and column
     * price give "SUM(price)".
     */
    private fun CommitScope.compileAggregationColumn(
        nodeId: NodeId,
        aggregationExpression: AggregationExpression,
        commitContext: CommitContext,
        usedPreviousFields: MutableSet<String>,
        allFields: Map<String, CompiledField>,
    ): Pair<CompiledField, DeclaredValueExpression>? {
        val value = elementScope(aggregationExpression.introspectionDescriptor.aggregation) {
            val aggregation = aggregationExpression.aggregation
            // The customFormula flag is compiled before either branch, so it is checked even when
            // the aggregation comes out empty.
            compileFlag(aggregation.customFormula)
            val constructedAggregationExpression = elementScope(
                aggregation.introspectionDescriptor.aggregationInvocationType,
                currentResolveContext.exprResolveContext(AnyType, allowNull = false, allowAggregations = true),
            ) {
                elementScope(aggregation.aggregationInvocationType.introspectionDescriptor.aggregationFunction) {
                    // The function kind is compiled only in function mode; with a custom formula
                    // it is left unchecked.
                    if (!aggregation.customFormula) {
                        compileKind(aggregation.aggregationInvocationType.aggregationFunction)
                    }
                }
                val aggregationFunction = aggregation.aggregationInvocationType.aggregationFunction.name
                val columnToProcess = elementScope(aggregation.aggregationInvocationType.introspectionDescriptor.columnToProcess) {
                    if (!aggregation.customFormula) compileColumnExpression(aggregation.aggregationInvocationType.columnToProcess)
                    else null
                }
                // In function mode, an empty column expression yields null, so this aggregation
                // produces no output column.
                if (!aggregation.customFormula && aggregation.aggregationInvocationType.columnToProcess.expression.isNotEmpty()) {
                    // Throws IllegalArgumentException when the function name has no declaration in
                    // the commit context's function table.
                    val functionDeclaration = requireNotNull(commitContext.functionDeclarationProvider.getFunction(aggregationFunction)) {
                        "Aggregation function $aggregationFunction not found in function table"
                    }
                    val column = requireNotNull(columnToProcess) { "Required ColumnToProcessed variable was not compiled" }
                    compileValueExpression(ValueExpression("${functionDeclaration.name}(${column.rawExpression})"))
                } else null
            }
            val customAggregationExpression = elementScope(
                aggregation.introspectionDescriptor.expression,
                currentResolveContext.exprResolveContext(AnyType, allowNull = false, allowAggregations = true),
            ) {
                if (aggregation.customFormula) {
                    val result = compileValueExpression(aggregation.expression)
                    checkNull(result.type)
                    result
                } else null
            }
            // Only one of the two expressions can be non-null; the mode decides which one is
            // returned.
            if (aggregation.customFormula) customAggregationExpression else constructedAggregationExpression
        }
        return if (value == null) {
            null
        } else {
            // Columns the expression reads are recorded as used input fields, and generated names
            // avoid them too.
            usedPreviousFields.addAll(value.dependsOn)
            // A blank new column name gets a generated one that avoids input field names and every
            // name used so far.
            val columnName = aggregationExpression.newColumnName.ifBlank {
                NameUtils.newName(allFields.keys + usedPreviousFields)
            }
            // Reserved immediately, so a later aggregation with a blank name cannot receive the
            // same generated name.
            usedPreviousFields.add(columnName)
            val field = elementScope(aggregationExpression.introspectionDescriptor.newColumnName) {
                // The output field's type comes from the compiled expression.
                compileSyntheticField(columnName, nodeId, commitContext, value.fieldType())
            }
            Pair(field, value)
        }
    }

    /**
     * Runs inside the modifyGroupByNode builder. When a default single column exists and is
     * numeric in the input, it groups by totals only and aggregates that column with a function
     * (no custom formula). Otherwise it groups by the default set of columns, with a single totals
     * entry passed as the default list, and adds one empty aggregation.
     */
    public override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): GroupByNode =
        transaction.modifyGroupByNode(this) {
            val columnToProcess = getDefaultSingleColumn(initialCreatedOptions, elementFactory)
            if (columnToProcess != null && isNumericColumn(inputNode.nodeId.path, columnToProcess, compiledGraph)) {
                groupBy = listOf(
                    elementFactory.createFieldToGroupBy(
                        elementFactory.createGroupByColumnReference(isTotals = true)
                    )
                )
                aggregationColumns = listOf(
                    elementFactory.createAggregationExpression(
                        aggregation = elementFactory.createAggregationType(
                            elementFactory.createAggregationInvocation(columnToProcess),
                            customFormula = false,
                        )
                    )
                )
            } else {
                // Turns a column name into a grouping entry that references that column, for use
                // when building the default list.
                val toListItem: (String) -> FieldToGroupBy = { columnName ->
                    elementFactory.createFieldToGroupBy(
                        elementFactory.createGroupByColumnReference(
                            elementFactory.createColumnReferenceExpressionFromColumnName(columnName)
                        )
                    )
                }
                groupBy = getDefaultMultipleColumns(
                    initialCreatedOptions,
                    toListItem,
                    listOf(
                        elementFactory.createFieldToGroupBy(
                            elementFactory.createGroupByColumnReference(isTotals = true)
                        )
                    )
                )
                aggregationColumns = listOf(elementFactory.createAggregationExpression())
            }
        }

    /**
     * Only a changed value that is a ColumnReferenceExpression triggers an update, which is handed
     * the parent of the changed path; any other change returns this node unchanged.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): GroupByNode {
        val value = afterChangeBundle.value
        val path = afterChangeBundle.path
        return if (value is ColumnReferenceExpression) {
            fillAggregationInvocation(
                transaction,
                value,
                path.parentPath,
                compiledGraph,
            )
        } else this
    }
}
