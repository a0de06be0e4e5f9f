/*
 * Defines a serializable graph node that fills a new column, or overwrites an existing one, with a
 * window function computed over the rows of an input node, using a rows frame, sort keys and
 * partition keys. compile walks every setting inside the commit context's element scopes: first
 * the frame bounds, then the sort, partition and argument expressions resolved against the input
 * node, then the output field. It packs the results into a DeclaredWindowExpressionNode. initiate
 * seeds a new node with default entries, and afterChange repairs dependent settings after an edit.
 * afterChange raises row counts to their minimum and swaps a window function that no longer fits
 * its argument's type.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.kind.enums.ArgumentRequirement
import ai.garrovio.core.graph.introspection.kind.enums.EndingRowsKind
import ai.garrovio.core.graph.introspection.kind.enums.StartingRowsKind
import ai.garrovio.core.graph.introspection.kind.enums.WindowFunctionKind
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyWindowExpressionNode
import ai.garrovio.graph.declarations.getObjectByPath
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.getDefaultSingleColumn
import ai.garrovio.graph.declared.isNumericColumn
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredWindowExpressionNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.introspection.WindowExpressionNodeIntrospection
import ai.garrovio.graph.types.FieldToSortBy
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.graph.types.RowsWindow
import ai.garrovio.graph.types.RowsWindowIntrospection
import ai.garrovio.graph.types.WindowFunctionInvocation
import ai.garrovio.graph.types.WindowFunctionInvocationIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Immutable node state: every property defaults to its introspection default, so a node built from
 * only an id is valid. SerialName fixes the serialized type name independently of the Kotlin class
 * name.
 */
@Serializable
@SerialName("WindowExpressionNode")
data class WindowExpressionNode(
    override val id: NodeId,
    override val version: Int = 1,

    override val name: String = StringTypeIntrospection.defaultValue,

    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,

    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,

    val aggregationInvocation: WindowFunctionInvocation = WindowFunctionInvocationIntrospection.defaultValue,

    val rowsWindow: RowsWindow = RowsWindowIntrospection.defaultValue,

    val sortBy: List<FieldToSortBy> = emptyList(),

    val partitionBy: List<ColumnReferenceExpression> = emptyList(),

    val newColumn: NewColumn = NewColumnIntrospection.defaultValue,
) : CleanupNode, OnSiteCalculationNode {

    /**
     * Both counts include blank entries, which compile later drops, so they can be larger than the
     * compiled arrays.
     */
    val sortBySize get() = sortBy.size
    val partitionBySize get() = partitionBy.size

    override val introspectionDescriptor: WindowExpressionNodeIntrospection
        get() = WindowExpressionNodeIntrospection

    /**
     * The lambda passed to addNode yields the declared node. Every compile call runs inside the
     * elementScope of the property it belongs to, and nested scopes follow the property path, such
     * as rowsWindow then startingRowsKind.
     */
    override fun compile(commitContext: CommitContext) =
        commitContext.addNode(this) {
            elementScope(introspectionDescriptor.rowsWindow) {
                elementScope(rowsWindow.introspectionDescriptor.startingRowsKind) {
                    compileKind(rowsWindow.startingRowsKind)
                }
                elementScope(rowsWindow.introspectionDescriptor.numberOfStartingRows) {
                    // A count only matters for FOLLOWING and PRECEDING bounds. For any other kind
                    // the stored count is not compiled and 0 is the scope's value, so a count left
                    // over from an earlier kind has no effect.
                    if (rowsWindow.startingRowsKind == StartingRowsKind.FOLLOWING ||
                        rowsWindow.startingRowsKind == StartingRowsKind.PRECEDING
                    ) {
                        compileInt(rowsWindow.numberOfStartingRows)
                    } else 0
                }
                elementScope(rowsWindow.introspectionDescriptor.endingRowsKind) {
                    compileKind(rowsWindow.endingRowsKind)
                }
                elementScope(rowsWindow.introspectionDescriptor.numberOfEndingRows) {
                    // Same rule as the starting bound: the ending count is compiled only for
                    // FOLLOWING or PRECEDING.
                    if (rowsWindow.endingRowsKind == EndingRowsKind.FOLLOWING ||
                        rowsWindow.endingRowsKind == EndingRowsKind.PRECEDING
                    ) {
                        compileInt(rowsWindow.numberOfEndingRows)
                    } else 0
                }
            }

            val inputNodeId = inputNode.nodeId
            // Sort, partition, argument and new-column expressions are resolved against this
            // context, so their column names are looked up among the input node's fields.
            val scopedResolveContext = currentResolveContext.nodeReferenceResolveContext(inputNodeId)
            val orderBy = elementScope(introspectionDescriptor.sortBy, scopedResolveContext) {
                // indexScope uses the original list index even when entries are dropped. For
                // sortBy [a, blank, b], orderBy holds two entries, compiled under indexes 0 and 2.
                // Blank entries, such as the one initiate adds, never reach the declared node.
                sortBy.mapIndexedNotNull { index, fieldToSort ->
                    indexScope(index) {
                        compileSortBy(
                            field = fieldToSort,
                            allowEmpty = false
                        ).let {
                            if (it.targetColumn.rawExpression.isEmpty()) null
                            else it
                        }
                    }
                }
            }

            val partition = elementScope(introspectionDescriptor.partitionBy, scopedResolveContext) {
                partitionBy.mapIndexedNotNull { index, calculation ->
                    indexScope(index) {
                        // Entries with an empty raw expression are filtered out in the same way as
                        // the sort entries.
                        compileColumnExpression(
                            calculation,
                            true
                        ).let {
                            if (it.rawExpression.isEmpty()) null
                            else it
                        }
                    }
                }
            }

            val column = elementScope(introspectionDescriptor.aggregationInvocation, scopedResolveContext) {
                elementScope(aggregationInvocation.introspectionDescriptor.windowFunction) {
                    compileKind(aggregationInvocation.windowFunction)
                }
                // The argument is compiled even for zero-argument functions, and the result is
                // discarded below; expectedType AnyType places no type demand on it.
                val compiled = elementScope(
                    aggregationInvocation.introspectionDescriptor.columnToProcess,
                    resolveContext = currentResolveContext.exprResolveContext(
                        expectedType = AnyType
                    )

                ) {
                    // The flag is true for every function that does not need exactly one argument.
                    val skipType = aggregationInvocation.windowFunction.argumentRequirement !=
                            ArgumentRequirement.OneArgumentRequired
                    compileColumnExpression(aggregationInvocation.columnToProcess, skipType)
                }
                // Functions without arguments have no source column
                if (aggregationInvocation.windowFunction.argumentRequirement == ArgumentRequirement.ZeroArgumentsRequired) {
                    DeclaredColumnReferenceExpression.empty
                } else compiled
            }

            val columnToCreate = newColumn
            // oldFields is the input node's field list. newField describes the column this node
            // adds or replaces.
            val (oldFields, newField) = elementScope(
                introspectionDescriptor.newColumn,
                resolveContext = scopedResolveContext.exprResolveContext(
                    expectedType = AnyType, allowEmptyName = true
                )
            ) {
                val oldFields = compileTableFieldsList(inputNodeId)
                val oldFieldsNames = oldFields.map { it.name }
                // With overwrite on and a non-blank name, the set is never built; it is only
                // needed to invent a name or to register an added field.
                val oldFieldsNameSet by lazy { oldFieldsNames.toSet() }

                compileFlag(columnToCreate.overwrite)
                compileInt(columnToCreate.position)

                // A blank name is replaced by NameUtils.newName over the existing names, so the
                // generated name is chosen with every input field name in view.
                val newFieldName = columnToCreate.newFieldName.ifBlank { NameUtils.newName(oldFieldsNameSet, "") }

                val (fieldToAdd, fieldPosition) = if (!columnToCreate.overwrite) {
                    // For example, AVG over an Integer column gives Float and COUNT gives Integer.
                    // SUM over a Float column takes the argument's parsed type, Float, and an
                    // argument whose type is not a FieldType falls back to PrimitiveType.default.
                    val newFieldType: FieldType = when (aggregationInvocation.windowFunction) {
                        WindowFunctionKind.RANK,
                        WindowFunctionKind.COUNT ->
                            PrimitiveType.Integer

                        WindowFunctionKind.AVG ->
                            PrimitiveType.Float

                        else -> {
                            val type = column.parsedExpression?.type
                            if (type is FieldType) type
                            else PrimitiveType.default
                        }
                    }
                    // The new field goes right after the processed column, or last if it is not found
                    val fieldPosition = if (column.parsedExpression == null) {
                        oldFieldsNames.size
                    } else {
                        // With input fields [a, b, c] and argument b, the index is 1 and the new
                        // field goes to position 2, between b and c. An argument not in the list
                        // gives position 3.
                        val resultFieldIndex = oldFieldsNames.indexOf(column.name)
                        if (resultFieldIndex == -1) {
                            oldFieldsNames.size
                        } else {
                            resultFieldIndex + 1
                        }
                    }

                    // The added field is registered with emitAt set to the computed position.
                    // Overwrite mode yields null for both the field and the position.
                    compilePostponedSyntheticField(
                        columnName = newFieldName,
                        nodeId = this@WindowExpressionNode.id,
                        commitContext = commitContext,
                        type = newFieldType,
                        existingFields = oldFieldsNameSet,
                        emitAt = fieldPosition
                    ) to fieldPosition
                } else null to null

                // Only overwrite mode compiles the replaced column; its name becomes
                // replacedFieldName in the compiled new field.
                val replacedField =
                    elementScope(columnToCreate.introspectionDescriptor.replacedField) {
                        if (columnToCreate.overwrite) compileColumnExpression(columnToCreate.replacedField) else null
                    }

                oldFields to CompiledNewField(fieldToAdd, replacedField?.name, null, fieldPosition)
            }

            // Being a set, a column used as argument, sort key and partition key at once is listed
            // once.
            val usedInputFields = buildSet {
                add(column.name)
                addAll(orderBy.map { it.targetColumn.name })
                addAll(partition.map { it.name })
            }

            // Only an overwrite passes the new field to emitParentTableFields with the inherited
            // fields. An added field is emitted instead through the postponed synthetic field at
            // its own position.
            val replacedFields = if (newField.replacedFieldName != null) {
                listOf(newField)
            } else {
                emptyList()
            }

            // The input reference is compiled after the other settings, once every used column is
            // known, so the parent's fields can be emitted together with them.
            val dependsOnTable = elementScope(introspectionDescriptor.inputNode) {
                val compiledMainNode = compileNodeReference(inputNode)
                emitParentTableFields(
                    inputNode,
                    usedColumns = usedInputFields,
                    newFieldsToEmit = replacedFields,
                    oldFields
                )
                compiledMainNode
            }

            // The arguments follow the constructor's order; orderBy and partition hold only the
            // non-blank entries.
            DeclaredWindowExpressionNode(
                this@WindowExpressionNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                dependsOnTable,
                column,
                newField,
                orderBy.toTypedArray(),
                partition.toTypedArray(),
            )
        }

    /**
     * The default single column becomes the function argument only when it is numeric in the input
     * node. Otherwise the argument keeps its default. Exactly one blank sort entry and one blank
     * partition entry are always added, which is the shape isInitialState checks for.
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ) = transaction.modifyWindowExpressionNode(this) {
        val column = getDefaultSingleColumn(initialCreatedOptions, elementFactory)
        if (column != null &&
            isNumericColumn(this@WindowExpressionNode.inputNode.nodeId.path, column, compiledGraph)
        ) {
            buildAggregationInvocation {
                columnToProcess = column
            }
        }

        sortBy = listOf(elementFactory.createFieldToSortBy())
        partitionBy = listOf(elementFactory.createColumnReferenceExpression())
    }

    /**
     * The result depends on the runtime type of the changed value, and each branch returns early.
     * Only frame-kind changes and column-reference changes can produce a modified node; anything
     * else returns this.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): WindowExpressionNode {
        val value = afterChangeBundle.value
        val path = afterChangeBundle.path

        // Picking FOLLOWING or PRECEDING for the start raises a count below the property's
        // minValue to exactly minValue, and a count at or above it is kept. Any other starting
        // kind leaves the node unchanged.
        if (value is StartingRowsKind) {
            if (value == StartingRowsKind.FOLLOWING || value == StartingRowsKind.PRECEDING) {
                val minValue = rowsWindow.introspectionDescriptor.numberOfStartingRows.uiProperties[Property.minValue] as Int
                if (rowsWindow.numberOfStartingRows < minValue) {
                    return transaction.modifyWindowExpressionNode(this) {
                        buildRowsWindow {
                            numberOfStartingRows = minValue
                        }
                    }
                }
            } else {
                return this
            }
        }

        // Applies the same minimum-count rule to the ending bound.
        if (value is EndingRowsKind) {
            if (value == EndingRowsKind.FOLLOWING || value == EndingRowsKind.PRECEDING) {
                val minValue = rowsWindow.introspectionDescriptor.numberOfEndingRows.uiProperties[Property.minValue] as Int
                if (rowsWindow.numberOfEndingRows < minValue) {
                    return transaction.modifyWindowExpressionNode(this) {
                        buildRowsWindow {
                            numberOfEndingRows = minValue
                        }
                    }
                }
            } else {
                return this
            }
        }

        // The parent path points at the element that holds the changed reference.
        // fillWindowInvocation ignores elements that are not a WindowFunctionInvocation, so edits
        // to sort or partition columns return the node unchanged.
        if (value is ColumnReferenceExpression) {
            val elementPath = path.parentPath
            return fillWindowInvocation(transaction, value, elementPath, compiledGraph)
        }

        return this
    }

    // True while the node still holds the empty settings it was created with
    private fun isInitialState() =
        aggregationInvocation.columnToProcess.expression.isBlank() &&
                sortBy.size == 1 && sortBy[0].sourceColumn.expression.isBlank() &&
                partitionBy.size == 1 && partitionBy[0].expression.isBlank() &&
                newColumn.newFieldName.isBlank()

    override fun applyOnSiteCalculation(
        input: TableData?,
        cellView: CellView,
        preview: Boolean
    ): CellView? {
        // The new-column form of the initial-state calculation is used while the node still holds its
        // creation defaults.
        return applyInitialStateCalculation(
            input,
            cellView,
            preview,
            isInitialState(),
            withNewColumn = true
        )
    }

    /**
     * Decides whether the current function is kept for the argument's type. Numeric columns keep
     * SUM and AVG. Booleans keep only COUNT. Date and time
     * columns accept kinds flagged dateTimeKind or anyKind. Any other or unresolved type accepts
     * only anyKind.
     */
    private fun isActualFunctionKind(kind: WindowFunctionKind, fieldType: FieldType?) = when (fieldType) {
        PrimitiveType.Integer,
        PrimitiveType.Float ->
            kind == WindowFunctionKind.SUM || kind == WindowFunctionKind.AVG

        PrimitiveType.Boolean ->
            kind == WindowFunctionKind.COUNT

        PrimitiveType.DateTime,
        PrimitiveType.Date,
        PrimitiveType.Time ->
            kind.uiProperties[Property.dateTimeKind] as Boolean || kind.uiProperties[Property.anyKind] as Boolean

        else ->
            kind.uiProperties[Property.anyKind] as Boolean
    }

    /**
     * Gives the replacement kind when the current one does not fit: SUM for Integer and Float, and
     * COUNT for every other or unresolved type. SUM passes isActualFunctionKind for numbers, and
     * COUNT passes for Boolean.
     */
    private fun functionKindForType(fieldType: FieldType?) = when (fieldType) {
        PrimitiveType.Integer,
        PrimitiveType.Float ->
            WindowFunctionKind.SUM

        else -> WindowFunctionKind.COUNT
    }

    /**
     * Brings the window function back in line with the type of a newly chosen argument column. It
     * changes the node only when the current kind is rejected for that type.
     */
    private fun fillWindowInvocation(
        transaction: GraphTransaction,
        columnReferenceExpression: ColumnReferenceExpression,
        elementPath: PathIdentity,
        compiledGraph: CompiledGraph
    ): WindowExpressionNode {
        // A path that resolves to nothing leaves the node unchanged.
        val windowFunction = getObjectByPath(elementPath, this)
            ?: return this

        val windowValue = windowFunction.value
        if (windowValue !is WindowFunctionInvocation) {
            return this
        }

        // A reference that does not resolve yields a null type, which isActualFunctionKind handles
        // by its anyKind branch.
        val windowFunctionField = compiledGraph.resolveColumnExpression(
            elementPath,
            columnReferenceExpression
        )

        // For example, AVG with a new Integer argument is kept. COUNT with an Integer argument is
        // rejected and replaced by SUM.
        if (isActualFunctionKind(
                windowValue.windowFunction,
                windowFunctionField?.type
            )
        ) {
            return this
        }

        // The kind is changed through the transaction at the path of the invocation's
        // windowFunction property, and the resulting node is returned.
        return transaction.setNodeProperty(
            elementPath.appendProperty(windowValue.introspectionDescriptor.windowFunction.identity),
            functionKindForType(windowFunctionField?.type)
        ) as WindowExpressionNode
    }
}
