/*
 * Defines a chart node in a graph. It records how to pick category and aggregated value columns
 * from an input node, then group and sort them. compile turns the settings into a
 * DeclaredChartNode: categories first, then each aggregation's name, color and expression, then
 * the sort target. The sort target can resolve against the aggregation outputs. The chart's parent
 * and synthetic fields come last. initiate, afterConnect and afterChange return edited copies
 * through transaction.modifyChartNode. They keep names, aggregation kinds, the ready flag and the
 * legend setting consistent with doGroupBy. initiateDestinationMeta exposes the display settings.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.introspection.kind.enums.ChartLabelsDirection
import ai.garrovio.core.graph.introspection.kind.enums.ChartType
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.AggregationExpected
import ai.garrovio.core.highlighter.DuplicateAggregation
import ai.garrovio.core.highlighter.NoAggregationExpected
import ai.garrovio.core.highlighter.WrongColumnToOrderBy
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.AdditionalFields
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.api.run.ChartDestinationMeta
import ai.garrovio.graph.api.run.DestinationMeta
import ai.garrovio.graph.builders.modifyChartNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledSortByColumnOrAggregation
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredChartNode
import ai.garrovio.graph.enums.introspection.ChartLabelsDirectionIntrospection
import ai.garrovio.graph.enums.introspection.ChartTypeIntrospection
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.FollowUpNode
import ai.garrovio.graph.nodes.base.NodeWithDestination
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.builders.ChartNodeBuilder
import ai.garrovio.graph.nodes.introspection.ChartNodeIntrospection
import ai.garrovio.graph.types.AggregationInvocation
import ai.garrovio.graph.types.AggregationInvocationIntrospection
import ai.garrovio.graph.types.ChartAggregation
import ai.garrovio.graph.types.ChartAggregationIntrospection
import ai.garrovio.graph.types.ChartColorIntrospection
import ai.garrovio.graph.types.FieldToSortBy
import ai.garrovio.graph.types.FieldToSortByIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.ChartColor
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ChartNode")
data class ChartNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val aggregations: List<ChartAggregation> = emptyList(),
    val categories: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
    val orderBy: FieldToSortBy = FieldToSortByIntrospection.defaultValue,
    val chartType: ChartType = ChartTypeIntrospection.defaultValue,
    val ready: Boolean = BooleanTypeIntrospection.defaultValue,
    val doGroupBy: Boolean = BooleanTypeIntrospection.defaultValue,
    val showLabels: Boolean = BooleanTypeIntrospection.defaultValue,
    val showLegend: Boolean = BooleanTypeIntrospection.defaultValue,
    val customTitle: String = StringTypeIntrospection.defaultValue,
    val customXTitle: String = StringTypeIntrospection.defaultValue,
    val customYTitle: String = StringTypeIntrospection.defaultValue,
    val xLabelsDirection: ChartLabelsDirection = ChartLabelsDirectionIntrospection.defaultValue,
) : FollowUpNode, NodeWithDestination {

    /**
     * Array copy of aggregations, built once per instance on first access. A data-class copy is a
     * new instance, so it gets its own fresh array.
     */
    val aggregationsJs: Array<ChartAggregation> by lazy { aggregations.toTypedArray() }

    val aggregationsSize: Int
        get() = aggregations.size

    override val introspectionDescriptor: ChartNodeIntrospection
        get() = ChartNodeIntrospection

    /**
     * True when an input node id has been set. An empty id means the node is not connected yet.
     */
    fun inputNodeNotEmpty(): Boolean = inputNode.nodeId.isNotEmpty()

    /**
     * Registers this node with the commit context and returns its declared form. Each setting is
     * compiled inside its own element scope, so highlighters such as AggregationExpected or
     * DuplicateAggregation attach to that setting. Categories and aggregations must be compiled
     * before orderBy, because the sort resolve context uses the aggregation fields. All three must
     * exist before parent fields are emitted.
     */
    override fun compile(commitContext: CommitContext): DeclaredChartNode {
        val descriptor = introspectionDescriptor
        return commitContext.addNode(this) {
            elementScope(descriptor.ready) { compileFlag(ready) }
            elementScope(descriptor.doGroupBy) { compileFlag(doGroupBy) }
            elementScope(descriptor.chartType) { compileKind(chartType) }
            elementScope(descriptor.customTitle) { compileString(customTitle) }
            elementScope(descriptor.customXTitle) { compileString(customXTitle) }
            elementScope(descriptor.customYTitle) { compileString(customYTitle) }
            elementScope(descriptor.xLabelsDirection) { compileKind(xLabelsDirection) }
            elementScope(descriptor.showLabels) { compileFlag(showLabels) }
            elementScope(descriptor.showLegend) { compileFlag(showLegend) }

            // Categories resolve against the columns of the input node; the flag passed is the
            // inverse of doGroupBy.
            val localCategoriesCompiledExpression = elementScope(
                descriptor.categories,
                currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)
            ) {
                compileColumnExpression(categories, !doGroupBy)
            }

            // Shared across the aggregation loop below. It collects each output name in order, so
            // a later aggregation with an already-seen name is flagged as a duplicate.
            val takenNames = mutableListOf<String>()

            // Only built when some name is blank. It is filled with an empty taken set, so
            // generated names avoid only this node's own non-empty names, not the parent's
            // columns.
            val aggregationsWithGoodNames =
                if (aggregations.any { it.newColumnName.isBlank() })
                    fillEmptyNames(aggregations, emptySet())
                else
                    null

            val (aggregationsFields, aggregationsCompiledExpression) = elementScope(
                descriptor.aggregations,
                currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)
            ) {
                // mapIndexedNotNull drops aggregations whose column expression is blank. unzip
                // then yields two parallel lists: the output fields and their compiled
                // expressions, aligned by position.
                aggregations.mapIndexedNotNull { index, chartAggregation ->
                    indexScope(index) {
                        val localNewColumnName = elementScope(
                            chartAggregation.introspectionDescriptor.newColumnName,
                            currentResolveContext
                        ) {
                            // Blank names are replaced, for compilation only, by the name
                            // generated for the same index. The stored aggregation keeps its blank
                            // name.
                            val newColumnName = if (chartAggregation.newColumnName.isBlank()) {
                                aggregationsWithGoodNames?.get(index)?.newColumnName
                                    ?: NameUtils.newName(takenNames.toSet(), "")
                            } else {
                                chartAggregation.newColumnName
                            }
                            compileString(newColumnName)
                        }

                        elementScope(chartAggregation.introspectionDescriptor.color) {
                            compileString(chartAggregation.color.name)
                        }

                        // Aggregate functions are allowed in this expression only when doGroupBy
                        // is true. This matches the highlighters raised below.
                        elementScope(
                            chartAggregation.introspectionDescriptor.aggregation,
                            currentResolveContext.exprResolveContext(
                                AnyType,
                                isNullable = false,
                                aggregationAllowed = doGroupBy,
                            ),
                        ) {
                            val aggregation = chartAggregation.aggregation
                            val aggregationFunction = aggregation.aggregationFunction

                            val localColumnToProcess =
                                elementScope(aggregation.introspectionDescriptor.columnToProcess, currentResolveContext) {
                                    compileColumnExpression(aggregation.columnToProcess, true)
                                }

                            elementScope(aggregation.introspectionDescriptor.aggregationFunction, currentResolveContext) {
                                compileKind(aggregationFunction)

                                // Grouping needs a real aggregate for every value column, and a
                                // plain column without grouping must use None. A mismatch only
                                // adds a highlighter; compilation still continues.
                                if (doGroupBy && aggregationFunction == AggregationKind.None) {
                                    addHighlighterToScope(AggregationExpected(localColumnToProcess.rawExpression))
                                }
                                if (!doGroupBy && aggregationFunction != AggregationKind.None) {
                                    addHighlighterToScope(NoAggregationExpected)
                                }
                            }

                            // A blank column yields null, so the aggregation gets no output field
                            // and no expression.
                            if (localColumnToProcess.rawExpression.isBlank()) {
                                null
                            } else {
                                // With None the raw column expression is used as is. Otherwise the
                                // function found by the kind's name wraps it. For example, kind
                                // Count on column price gives the found function's name followed
                                // by "(price)".
                                val newExpressionString =
                                    if (aggregationFunction == AggregationKind.None) {
                                        localColumnToProcess.rawExpression
                                    } else {
                                        // Throws when the function table has no entry for the
                                        // kind, which aborts the compile of this node.
                                        val function = commitContext.functionDeclarationProvider.getFunction(aggregationFunction.name)
                                            ?: throw IllegalArgumentException("Aggregation function $aggregationFunction not found in function table")
                                        "${function.name}(${localColumnToProcess.rawExpression})"
                                    }

                                val compiledExpression = compileValueExpression(ValueExpression(newExpressionString))

                                // The first aggregation with a given name claims it. Every later
                                // one with the same name is still compiled but carries a
                                // DuplicateAggregation highlighter.
                                if (!takenNames.contains(localNewColumnName)) {
                                    takenNames.add(localNewColumnName)
                                } else {
                                    addHighlighterToScope(DuplicateAggregation(localNewColumnName))
                                }

                                createCompiledField(
                                    localNewColumnName,
                                    id,
                                    commitContext,
                                    compiledExpression.fieldType()
                                ) to compiledExpression
                            }
                        }
                    }
                }.unzip()
            }

            // Aggregation outputs are exposed by name as extra fields, so orderBy can point at an
            // aggregation output as well as an input column.
            val localAdditionalFields = AdditionalFields(id, aggregationsFields.associateBy { it.name })
            val compiledOrderBy = elementScope(
                descriptor.orderBy,
                currentResolveContext
                    .nodeReferenceResolveContext(inputNode.nodeId)
                    .exprResolveContext(AnyType, additionalFields = localAdditionalFields)
            ) {
                // The sort column is flagged only when categories parsed and the column is none of
                // the categories, an aggregation output, or blank. For example, with categories
                // city and an aggregation total, sorting by price is flagged.
                val sortByCompiled = compileSortBy(orderBy, true) { column ->
                    val isAggregationColumn = aggregationsFields.any { it.name == column.name }
                    val isBlankColumn = column.name.isBlank()
                    if (column.name != localCategoriesCompiledExpression.name && localCategoriesCompiledExpression.parsedExpression != null && !isAggregationColumn && !isBlankColumn) {
                        addHighlighterToScope(WrongColumnToOrderBy(column.name, "it should be categories or in aggregations"))
                    }
                }.targetColumn
                // Set only when the sort target is an aggregation output. Otherwise the declared
                // sort carries a null field name and refers to an input column.
                val orderByField = aggregationsFields.firstOrNull { it.name == sortByCompiled.name }

                CompiledSortByColumnOrAggregation(sortByCompiled, orderByField?.name, orderBy.sortKind)
            }

            // Collects every input column the chart reads: what each aggregation expression
            // depends on, plus the categories and sort column names when present.
            val usedColumns = aggregationsCompiledExpression.flatMap { it.dependsOn } +
                listOfNotNull(localCategoriesCompiledExpression.name, compiledOrderBy.targetColumn?.name)

            // Links the chart to its input and declares its fields. The input's categories and
            // sort columns pass through unaltered, and each aggregation output is added as a new
            // synthetic field.
            val (parentNodeReference, compiledParents) = elementScope(descriptor.inputNode) {
                val parentNodeReference = compileNodeReference(inputNode)
                val parentsFieldsMap = compileTableFields(inputNode.nodeId)

                // Names not found among the parent's fields are dropped. distinctBy on the parent
                // field id keeps a column that is both categories and sort target from being
                // emitted twice.
                val newParentsData = listOf(
                    parentsFieldsMap[localCategoriesCompiledExpression.name]?.to(localCategoriesCompiledExpression),
                    compiledOrderBy.targetColumn?.let { column ->
                        parentsFieldsMap[column.name]?.to(column)
                    }
                ).filterNotNull()
                    .distinctBy { (parentField, _) ->
                        parentField.id
                    }

                for ((parentField, _) in newParentsData) {
                    emitParentField(
                        parentField,
                        parentNodeReference.referenceId,
                        FieldModificationStatus.Unaltered,
                    )
                }

                for (aggregationField in aggregationsFields) {
                    emitSyntheticField(
                        aggregationField,
                        id,
                        FieldModificationStatus.Added
                    )
                }
                parentNodeReference to newParentsData
            }

            // Without grouping, the parent columns are passed through as plain values ahead of the aggregations
            val syntheticPlusDeclared =
                if (doGroupBy) {
                    // With grouping, only the aggregation outputs are columns. The parent columns
                    // become the group keys below instead.
                    aggregationsFields.zip(aggregationsCompiledExpression)
                } else {
                    compiledParents.map { (_, expressionToResolve) -> expressionToResolve.asValue() }.let { aggregationChartColumns ->
                        compiledParents.map { (parentField, _) -> parentField }
                            .zip(aggregationChartColumns) + aggregationsFields.zip(aggregationsCompiledExpression)
                    }
                }

            // Group keys are the compiled categories and sort columns, and only when grouping;
            // otherwise nothing is grouped.
            val compiledGroups =
                if (doGroupBy) {
                    compiledParents.map { (_, compiledColumn) -> compiledColumn }
                } else {
                    emptyList()
                }

            return@addNode DeclaredChartNode(
                this@ChartNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                parentNodeReference,
                syntheticPlusDeclared,
                compiledGroups,
                compiledOrderBy,
                usedColumns,
            )
        }
    }

    /**
     * A freshly created chart starts with one Count aggregation and grouping turned on.
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): ChartNode {
        return transaction.modifyChartNode(this) {
            aggregations = listOf(createAggregation())
            doGroupBy = true
        }
    }

    // Assigns each aggregation with a blank name a name that is unique among the taken names and the node's non-empty names
    private fun fillEmptyNames(aggregationsToFill: List<ChartAggregation>, takenNames: Set<String>): List<ChartAggregation> {
        // usedNames starts with the given names and this node's non-empty names. It grows with
        // each generated name, so two blank names in one call never get the same result.
        val usedNames = mutableSetOf<String>()
        usedNames.addAll(takenNames)
        // Reads the node's own aggregations, not the argument. It uses isNotEmpty, so a
        // whitespace-only name is counted as used yet is still replaced below, since it is blank.
        val inAggregationNames = aggregations.map { it.newColumnName }.filterTo(HashSet()) { it.isNotEmpty() }
        usedNames.addAll(inAggregationNames)
        return aggregationsToFill.map { aggregation ->
            if (aggregation.newColumnName.isNotBlank()) return@map aggregation
            val newName = NameUtils.newName(usedNames, aggregation.newColumnName, aggregation.aggregation.displayName())
            usedNames.add(newName)
            aggregation.copy(newColumnName = newName)
        }
    }

    /**
     * Connecting to an input resets the chart: the old categories refer to the previous input. It
     * gets one fresh Count aggregation and grouping is switched on again.
     */
    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle,
    ): Node {
        return transaction.modifyChartNode(this) {
            aggregations = listOf(createAggregation())
            this.categories = ColumnReferenceExpressionIntrospection.defaultValue
            this.doGroupBy = true
        }
    }

    /**
     * Repairs the node after an edit, but only when an input is connected and the changed path is
     * not skipped. Every flag is computed from the node as it was before the edit, then applied in
     * one modification.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): ChartNode {
        if (!inputNode.nodeId.isEmpty() && !skipPathPropertyProcessing(afterChangeBundle.path)) {
            // isEmpty is used here, so names made only of spaces do not trigger renaming. compile
            // still treats them as blank.
            val aggregationsHasEmptyNames = aggregations.any { it.newColumnName.isEmpty() }
            // True when any aggregation's kind disagrees with doGroupBy. In that case every
            // aggregation is reset, so grouping over [Sum, None] becomes [Count, Count].
            val forceChangeAggregationKind =
                if (doGroupBy)
                    aggregations.any { it.aggregation.aggregationFunction == AggregationKind.None }
                else
                    aggregations.any { it.aggregation.aggregationFunction != AggregationKind.None }
            // The chart is ready once categories are set and at least one aggregation has a column
            // to process; otherwise ready is cleared.
            val forceReady = categories.expression.isNotBlank() && aggregations.isNotEmpty() && aggregations.any { it.aggregation.columnToProcess.expression.isNotBlank() }

            // New names must also avoid the input node's names, unlike the generated names in
            // compile, which start from an empty set.
            val takenNames = compiledGraph.nodeById(inputNode.nodeId).takenNameSet()

            return transaction.modifyChartNode(this) {
                if (aggregationsHasEmptyNames) {
                    aggregations = fillEmptyNames(aggregations, takenNames)
                }

                if (forceChangeAggregationKind) {
                    val newKind = if (doGroupBy) AggregationKind.Count else AggregationKind.None
                    aggregations = aggregations.map { aggregation ->
                        aggregation.copy(aggregation = AggregationInvocation(aggregation.aggregation.columnToProcess, newKind))
                    }
                }

                // The size is read from the node before the edit. The legend is switched on only
                // when names were filled while the chart held exactly two aggregations.
                if (aggregationsHasEmptyNames && this@ChartNode.aggregationsSize == 2) {
                    showLegend = true
                }

                ready = forceReady
            }
        }
        return this
    }

    /**
     * New aggregations use Count and the first ChartColor not already used. When all colors are
     * taken, or the list is empty, the default color is used.
     */
    fun createAggregation(): ChartAggregation {
        val color = if (aggregations.isNotEmpty()) {
            val aggregationColors = aggregations.mapTo(HashSet()) { it.color }
            ChartColor.values().firstOrNull { !aggregationColors.contains(it) } ?: ChartColorIntrospection.defaultValue
        } else {
            ChartColorIntrospection.defaultValue
        }
        return ChartAggregationIntrospection.defaultValue.copy(
            aggregation = AggregationInvocationIntrospection.defaultValue.copy(aggregationFunction = AggregationKind.Count),
            color = color
        )
    }

    /**
     * Copies the display settings into destination meta, passing aggregations as the cached array.
     */
    override fun initiateDestinationMeta(): DestinationMeta = ChartDestinationMeta(
        chartType = chartType,
        aggregations = aggregationsJs,
        categories = categories,
        customTitle = customTitle,
        customXTitle = customXTitle,
        customYTitle = customYTitle,
        xLabelsDirection = xLabelsDirection,
        showLabels = showLabels,
        showLegend = showLegend,
    )
}
