/*
 * A graph node that adds or overwrites one column whose value comes from an ordered list of
 * condition/result pairs, with a default value when none matches. compile resolves every condition
 * and result against the input node and folds them into one nested If expression. It then either
 * places a new synthetic field after the existing ones or targets a replaced column, and records
 * the columns it reads in a DeclaredAddExpressionFieldNode. initiate seeds a first condition,
 * afterChange fills formula columns when references or conditions are edited, and
 * applyOnSiteCalculation passes isInitialState to the shared calculation.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyIfThenElseNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.getDefaultSingleColumn
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredAddExpressionFieldNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.NodeWithFilter
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.introspection.IfThenElseNodeIntrospection
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.graph.types.filter.Condition
import ai.garrovio.graph.types.filter.ConditionIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each condition is looked at in the order in which it was defined. The location of the result
 * depends whether you overwrite the current result or not.
 */
@Serializable
@SerialName("IfThenElseNode")
data class IfThenElseNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val conditions: List<Condition> = listOf(),
    /**
     * If none of the conditions matched, this is the result you will get.
     */
    val defaultResult: ValueExpression = ValueExpressionIntrospection.defaultValue,
    val newColumn: NewColumn = NewColumnIntrospection.defaultValue
) : CleanupNode, OnSiteCalculationNode, NodeWithFilter {
    val conditionsSize: Int
        get() = conditions.size

    override val introspectionDescriptor
        get() = IfThenElseNodeIntrospection

    /**
     * Scopes are compiled in a fixed order: conditions, default result, new column, then input
     * node. The last step needs usedColumns from the first two scopes and newField from the third.
     */
    override fun compile(commitContext: CommitContext): DeclaredAddExpressionFieldNode {
        return commitContext.addNode(this) {
            // Yields one (filter, result) pair per condition in declared order. Each is compiled
            // inside its own index scope, so problems are reported against that condition's path.
            val compiledConditions = elementScope(
                IfThenElseNodeIntrospection.conditions,
                currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)
            ) {
                conditions.mapIndexed { idx, condition ->
                    indexScope(idx) {
                        val filter = elementScope(
                            ConditionIntrospection.condition,
                            currentResolveContext.exprResolveContext(PrimitiveType.Boolean, null, true)
                        ) {
                            // The condition is resolved with Boolean as the expected type, in the
                            // input node's resolve context set up by the outer scope.
                            compileDescriptor(condition.condition)
                        }
                        val result = elementScope(
                            ConditionIntrospection.result,
                            currentResolveContext.exprResolveContext(AnyType, null, true)
                        ) {
                            // Results are resolved as AnyType, so branches are not forced to one
                            // type here; the combined type is settled when the nested expression
                            // is compiled below.
                            compileValueExpression(condition.result, false, true)
                        }
                        filter to result
                    }
                }
            }

            // Unlike the per-condition scopes, this context also passes the commit's function
            // declaration provider.
            val (defaultResult, expression) = elementScope(
                IfThenElseNodeIntrospection.defaultResult,
                currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId).exprResolveContext(
                    AnyType,
                    commitContext.functionDeclarationProvider,
                    true
                )
            ) {
                val defaultResult = compileValueExpression(this@IfThenElseNode.defaultResult, false, true)
                // Nest the conditions into If(condition, result, else) from the last one outwards
                var choicesExpression = defaultResult.rawExpression.ifEmpty { "null" }
                // Walking in reverse wraps earlier conditions around later ones. For (a>1, "x"),
                // (b, "y") with default "z", the loop first builds If(b, "y", "z"), then If(a>1,
                // "x", If(b, "y", "z")), so the first defined condition is tested first.
                for ((c, v) in compiledConditions.asReversed()) {
                    // A blank condition becomes false, so it can never select its result; a blank
                    // result becomes null.
                    choicesExpression = "If(${c.rawExpression.ifEmpty { "false" }}, ${
                        v.rawExpression.ifEmpty {
                            "null"
                        }
                    }, $choicesExpression)"
                }
                // The assembled text is compiled again as a single value expression; its type
                // becomes the type of the produced field.
                val choicesExpressionParsed = compileValueExpression(ValueExpression(choicesExpression.toString()))
                // If the combined expression has no type other than NULL, the given message is
                // reported.
                checkNull(choicesExpressionParsed.type, "All choices cannot be NULL.")
                defaultResult to choicesExpressionParsed
            }

            val (oldFields, newField) = elementScope(
                IfThenElseNodeIntrospection.newColumn,
                currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId).exprResolveContext(AnyType, null, true)
            ) {
                // These are the fields produced by the input node; their names are gathered into a
                // set so a generated name cannot clash with them.
                val oldFields = compileTableFieldsList(inputNode.nodeId)
                val oldFieldsNames = oldFields.map { it.name }.toHashSet()
                val columnToCreate = newColumn
                val postponedField: CompiledField?
                val intendedPosition: Int?
                compileFlag(columnToCreate.overwrite)
                compileInt(columnToCreate.position)
                if (!columnToCreate.overwrite) {
                    // In add mode the new field is placed after all existing fields. With 5
                    // distinct input field names, intendedPosition is 5.
                    intendedPosition = oldFieldsNames.size
                    // A blank newFieldName gets a fresh name from NameUtils.newName over the
                    // existing names. The field's type comes from the compiled If expression.
                    postponedField = compilePostponedSyntheticField(
                        columnToCreate.newFieldName.ifBlank { NameUtils.newName(oldFieldsNames) },
                        this@IfThenElseNode.id,
                        commitContext,
                        expression.fieldType(),
                        FieldModificationStatus.Added,
                        oldFieldsNames,
                        intendedPosition
                    )
                } else {
                    // In overwrite mode no field is created and no position is set; the target
                    // column comes from replacedField instead.
                    postponedField = null
                    intendedPosition = null
                }
                val replacedFieldParsed = elementScope(
                    columnToCreate.introspectionDescriptor.replacedField
                ) {
                    // replacedField is resolved only when overwriting. In add mode the result is
                    // null, so CompiledNewField carries no replaced name.
                    if (columnToCreate.overwrite) compileColumnExpression(columnToCreate.replacedField) else null
                }
                oldFields to CompiledNewField(
                    postponedField,
                    replacedFieldParsed?.name,
                    expression,
                    intendedPosition
                )
            }
            // usedColumns is the union of dependencies of every condition, every result and the
            // default result, built from the separately compiled parts.
            val usedColumns = buildSet {
                for ((c, v) in compiledConditions) {
                    addAll(c.dependsOn)
                    addAll(v.dependsOn)
                }
                addAll(defaultResult.dependsOn)
            }
            val dependsOnTable = this.elementScope(IfThenElseNodeIntrospection.inputNode) {
                compileNodeReference(inputNode).also {
                    // The new field is handed to emitParentTableFields only when it replaces an
                    // existing column; in add mode an empty list is passed.
                    emitParentTableFields(inputNode, usedColumns, if (newField.replacedFieldName != null) listOf(newField) else listOf(), oldFields)
                }
            }
            DeclaredAddExpressionFieldNode(
                this@IfThenElseNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                dependsOnTable,
                arrayOf(newField),
                newField.value?.hasRowNum ?: false
            )
        }
    }

    /**
     * Seeds exactly one condition. If a default single column is available, that condition filters
     * on the column with the default filter kind, adjusted to the column's resolved type, which
     * may be null when resolution fails.
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ): IfThenElseNode {
        return transaction.modifyIfThenElseNode(this) {
            val defaultColumnToProcess =
                getDefaultSingleColumn(initialCreatedOptions, elementFactory)
            conditions = if (defaultColumnToProcess == null) {
                listOf(elementFactory.createCondition())
            } else {
                val compiledField =
                    compiledGraph.resolveColumnExpression(inputNode.nodeId.path, defaultColumnToProcess)
                listOf(
                    elementFactory.createCondition(
                        elementFactory.createSingleFilter(
                            elementFactory.createFilterFunctionCall(
                                defaultColumnToProcess,
                                fillDefaultFilterKind(FilterKind.default, compiledField?.type)
                            ),
                            customFormula = false
                        )
                    )
                )
            }
        }
    }

    /**
     * Reacts to an edit at afterChangeBundle.path and returns either an updated node from a helper
     * or this node unchanged.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): IfThenElseNode {
        val value = afterChangeBundle.value
        val path = afterChangeBundle.path
        // Any column reference edit except one to newColumn.replacedField is treated as choosing a
        // condition's column. The condition formula that owns it, at the parent path, is then
        // initialised from that reference.
        if (value is ColumnReferenceExpression && path != /*is NewColumn.replacedField:*/ id.path
                .appendProperty(IfThenElseNodeIntrospection.newColumn.identity)
                .appendProperty(newColumn.introspectionDescriptor.replacedField.identity)
        ) {
            return initializeFormulaCondition(
                transaction,
                value,
                path.parentPath,
                compiledGraph
            )
        }
        // When a Condition is added and at least two exist, the last condition's formula is filled
        // with the column used by the condition before it. This is skipped when that column is
        // still the default reference.
        if (value is Condition && conditions.size > 1) {
            conditions[conditions.lastIndex - 1].let {
                it.condition.formula.columnToProcess
            }.let {
                if (it != ColumnReferenceExpressionIntrospection.defaultValue) {
                    return fillFormulaElement(
                        transaction,
                        conditions.last().condition.formula,
                        it,
                        path.appendProperty(value.introspectionDescriptor.condition.identity)
                            .appendProperty(value.condition.introspectionDescriptor.formula.identity),
                        compiledGraph
                    )
                }
            }
        }
        return this
    }

    /**
     * True only when there is exactly one condition and every user-editable text (its column,
     * comparison value, expression and result, the default result and the new field name) is
     * blank.
     */
    private val isInitialState get() = conditions.size == 1 &&
            conditions[0].condition.formula.columnToProcess.expression.isBlank() &&
            conditions[0].condition.formula.stringValueToCompare.isBlank() &&
            conditions[0].condition.expression.expression.isBlank() &&
            conditions[0].result.expression.isBlank() &&
            defaultResult.expression.isBlank() &&
            newColumn.newFieldName.isBlank()

    /**
     * Delegates to applyInitialStateCalculation, passing isInitialState so an untouched node is
     * handled by the shared initial-state logic.
     */
    override fun applyOnSiteCalculation(
        input: TableData?,
        cellView: CellView,
        preview: Boolean
    ): CellView? {
        return applyInitialStateCalculation(input, cellView, preview, isInitialState, true)
    }
}
