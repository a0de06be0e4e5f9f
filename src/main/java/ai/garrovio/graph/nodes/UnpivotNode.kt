/*
 * Defines a serializable graph node that turns a chosen set of input columns into rows, producing
 * one key column and one value column. `compile` checks the node against the fields of its input
 * node inside a series of element scopes and builds a `DeclaredUnpivotNode`. The scopes run in a
 * fixed order: the input scope yields the previous node's fields, which the columns scope then
 * uses to resolve references and derive the value type. The key and value field scopes depend on
 * those results. `initiate` fills `columnsToBecomeRows` with default columns through a graph
 * transaction when the node is first created.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.ListShouldNotBeEmptyError
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyUnpivotNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.getDefaultMultipleColumns
import ai.garrovio.graph.declared.nodes.DeclaredUnpivotNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.FollowUpNode
import ai.garrovio.graph.nodes.introspection.UnpivotNodeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except `id` has a default, so kotlinx.serialization can decode a payload that
 * carries only the id.
 */
@Serializable
@SerialName("UnpivotNode")
data class UnpivotNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val columnsToBecomeRows: List<ColumnReferenceExpression> = emptyList(),
    val keyColumnName: String = StringTypeIntrospection.defaultValue,
    val valueColumnName: String = StringTypeIntrospection.defaultValue,
    val keepAllColumns: Boolean = BooleanTypeIntrospection.defaultValue,
) : FollowUpNode {
    companion object {
        /**
         * These fallback names are used when `keyColumnName` or `valueColumnName` is blank; for
         * example, a name of "  " becomes "Category".
         */
        private const val UNPIVOT_NODE_KEY_COLUMN_DEFAULT_NAME = "Category"
        private const val UNPIVOT_NODE_VALUE_COLUMN_DEFAULT_NAME = "Value"
    }

    /**
     * Computed on each access from the current list, including any duplicate references.
     */
    val columnsToBecomeRowsSize: Int
        get() = columnsToBecomeRows.size

    override val introspectionDescriptor: UnpivotNodeIntrospection
        get() = UnpivotNodeIntrospection

    override fun compile(commitContext: CommitContext): DeclaredUnpivotNode {
        val unpivotNode = this
        val nodeId = unpivotNode.id
        return commitContext.addNode(unpivotNode) {
            val (inputNodeReference, previousNodeFields) = elementScope(
                UnpivotNodeIntrospection.inputNode
            ) {
                // The input reference and the flag are compiled under the `inputNode` element, so
                // highlighters for either one are attached there.
                val inputNodeReference = compileNodeReference(unpivotNode.inputNode)
                val previousNodeFields =
                    compileTableFields(unpivotNode.inputNode.nodeId)
                compileFlag(unpivotNode.keepAllColumns)
                inputNodeReference to previousNodeFields
            }
            // This collects the names of input fields the node consumes and is later reported as
            // `usedPreviousFields`.
            val usedPreviousFields = mutableSetOf<String>()
            val (declaredColumnsToBecomeRows, valueColumnType, oldColumns) = elementScope(
                UnpivotNodeIntrospection.columnsToBecomeRows,
                nodeReferenceResolveContext(
                    currentResolveContext,
                    unpivotNode.inputNode.nodeId
                )
            ) {
                // `associateBy` collapses duplicate names. For [A, B, A], the keys are A and B in
                // first-seen order, and A maps to the last compiled A.
                val declaredColumnsToBecomeRows = unpivotNode.columnsToBecomeRows
                    .mapIndexed { index, columnReference ->
                        indexScope(index) {
                            compileColumnExpression(columnReference)
                        }
                    }.associateBy { it.name }
                usedPreviousFields.addAll(declaredColumnsToBecomeRows.keys)
                val declaredColumns = declaredColumnsToBecomeRows.values
                // The type search starts from the first column's input type and folds
                // `calculateCommonType` over every column, including the first one again. A name
                // missing from `previousNodeFields` contributes null, and a null final result
                // falls back to `PrimitiveType.default`.
                val valueColumnType = if (declaredColumns.isNotEmpty()) {
                    previousNodeFields[declaredColumns.first().name]?.type.let { initialType ->
                        declaredColumns.fold(
                            initialType
                        ) { commonType, it ->
                            ExpressionTypeUtils.calculateCommonType(
                                commonType,
                                previousNodeFields[it.name]?.type,
                            )
                        }
                    } ?: PrimitiveType.default
                } else {
                    // An empty list does not stop compilation. It records a highlighter on this
                    // scope and continues with the default type.
                    addHighlighterToScope(
                        ListShouldNotBeEmptyError("columnsToBecomeRows")
                    )
                    PrimitiveType.default
                }
                // With `keepAllColumns`, every input field that is not being unpivoted is carried
                // through. For input A, B, C with B unpivoted, the kept columns are A and C.
                val oldColumns = if (unpivotNode.keepAllColumns) {
                    previousNodeFields.filterKeys { declaredColumnsToBecomeRows[it] == null }
                        .values
                } else {
                    emptyList()
                }
                // Each kept column is emitted unchanged and attributed to the input node's
                // reference.
                oldColumns.forEach {
                    emitParentField(
                        it,
                        inputNodeReference.referenceId,
                        FieldModificationStatus.Unaltered,
                    )
                }
                Triple(declaredColumnsToBecomeRows.values, valueColumnType, oldColumns)
            }
            elementScope(
                UnpivotNodeIntrospection.keyColumnName
            ) {
                // When no columns compiled, neither the key field nor the value field is emitted,
                // so the node then provides only the kept columns.
                if (declaredColumnsToBecomeRows.isNotEmpty()) {
                    val keyName = unpivotNode.keyColumnName.ifBlank {
                        UNPIVOT_NODE_KEY_COLUMN_DEFAULT_NAME
                    }
                    compileSyntheticField(
                        keyName,
                        nodeId,
                        commitContext,
                    )
                }
            }
            elementScope(
                UnpivotNodeIntrospection.valueColumnName
            ) {
                if (declaredColumnsToBecomeRows.isNotEmpty()) {
                    val valueName = unpivotNode.valueColumnName.ifBlank {
                        UNPIVOT_NODE_VALUE_COLUMN_DEFAULT_NAME
                    }
                    // Only the value field receives the derived common type; the key field is
                    // created without an explicit type argument.
                    compileSyntheticField(
                        valueName,
                        nodeId,
                        commitContext,
                        valueColumnType,
                    )
                }
            }
            // The error and warning flags, the hash and the field collections are read from the
            // commit scope after all element scopes have run. They reflect every highlighter and
            // field emitted above.
            DeclaredUnpivotNode(
                declaration = unpivotNode,
                hasErrors = hasErrors(),
                hasWarnings = hasWarnings(),
                hashId = this.hash,
                providedFields = resultFieldsCollection,
                fieldsMetaInfo = fieldsMetaInfoCollection,
                dependsOnTable = inputNodeReference,
                columnsToBecomeRows = declaredColumnsToBecomeRows.toTypedArray(),
                oldColumns = oldColumns.toTypedArray(),
                valueColumnType = valueColumnType,
                usedPreviousFields = usedPreviousFields.toList(),
            )
        }
    }

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ): UnpivotNode {
        // Inside the transaction, `getDefaultMultipleColumns` chooses column names from the
        // creation options, turns each one into a column reference through the element factory,
        // and receives `emptyList()` as its third argument.
        return transaction.modifyUnpivotNode(this) {
            columnsToBecomeRows =
                getDefaultMultipleColumns(initialCreatedOptions,
                    toListItem = elementFactory::createColumnReferenceExpressionFromColumnName,
                    emptyList()
                )
        }
    }
}
