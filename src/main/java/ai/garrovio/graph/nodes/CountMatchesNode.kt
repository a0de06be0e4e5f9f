package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.functions.string.CountMatchesRegexpFunction
import ai.garrovio.expressions.functions.string.CountMatchesStringFunction
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyCountMatchesNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.getDefaultSingleColumn
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredAddExpressionFieldNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.introspection.CountMatchesNodeIntrospection
import ai.garrovio.graph.types.PatternType
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Node that adds an Integer column counting how often a pattern occurs in one column of the input
 * node's table. Blank or default property values are valid: the column and the new column's name
 * are filled in by initiate and compile.
 */
@Serializable
@SerialName("CountMatchesNode")
data class CountMatchesNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val columnToProcess: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
    val pattern: PatternType = PatternTypeIntrospection.defaultValue,
    val columnName: String = StringTypeIntrospection.defaultValue,
    val ignoreCase: Boolean = BooleanTypeIntrospection.defaultValue,
) : CleanupNode, OnSiteCalculationNode {
    override val introspectionDescriptor: CountMatchesNodeIntrospection get() = CountMatchesNodeIntrospection

    /**
     * Runs inside modifyCountMatchesNode, so the column chosen here is written back to this node
     * through the transaction instead of mutating the immutable data class.
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ) = transaction.modifyCountMatchesNode(this) {
        val defaultColumnToProcess
                = getDefaultSingleColumn(initialCreatedOptions, elementFactory)
        // When no single default column is found, columnToProcess keeps its default value, and
        // applyOnSiteCalculation then treats the node as being in its initial state.
        if (defaultColumnToProcess != null) {
            this.columnToProcess = defaultColumnToProcess
        }
    }

    /**
     * Compiles the node in a fixed order. The pattern and flag come first, then the column
     * expression, then the new field and finally the input dependency. Each later step uses values
     * built by the earlier ones.
     */
    override fun compile(commitContext: CommitContext): DeclaredAddExpressionFieldNode {
        val inputNodeId = inputNode.nodeId

        return commitContext.addNode(this) {
            elementScope(introspectionDescriptor.ignoreCase) {
                compileFlag(ignoreCase)
            }

            val pattern = elementScope(introspectionDescriptor.pattern) {
                compileDescriptor(this@CountMatchesNode.pattern)
            }

            // The pattern's isRegex choice selects between the regexp and plain-string counting
            // functions. No other part of the generated expression depends on it.
            val functionName = if (this@CountMatchesNode.pattern.isRegex) {
                CountMatchesRegexpFunction.name
            } else {
                CountMatchesStringFunction.name
            }

            // Both the column scope and the name scope resolve against the input node, so column
            // references are looked up in that node's table.
            val inputNodeResolveContext = currentResolveContext
                .nodeReferenceResolveContext(inputNodeId)

            val (columnToProcess, expression) = elementScope(
                introspectionDescriptor.columnToProcess,
                inputNodeResolveContext.exprResolveContext(AnyType, returnFunctionParameters = true)
            ) {
                val usedColumnToProcess = compileColumnExpression(this@CountMatchesNode.columnToProcess)
                // Builds the text "<function>(<column>, \"<escaped pattern>\", <flag>)". The flag
                // is ignoreCase == false, so ignoreCase = true yields false. Escaping keeps quotes
                // or backslashes in the pattern from ending the string literal early.
                usedColumnToProcess to "$functionName(${usedColumnToProcess.rawExpression}, \"${StringUtils.escapeStringLiteral(pattern)}\", ${ignoreCase == false})"
            }

            val (newField, oldFields: List<CompiledField>) = elementScope(
                introspectionDescriptor.columnName,
                inputNodeResolveContext.exprResolveContext(PrimitiveType.Integer, returnFunctionParameters = true)
            ) {
                // The input's fields are compiled even when the column fails, because
                // emitParentTableFields below still needs them.
                val oldFields = compileTableFieldsList(inputNodeId)

                // If the column expression did not parse, no new field is produced. The node then
                // passes the input's fields through with an empty new-field list.
                if (columnToProcess.parsedExpression == null) return@elementScope null to oldFields

                val oldFieldsMap = oldFields.associateBy { it.name }

                // The new column is placed right after the processed one, or at the end if it is not found
                val startFrom = oldFields.map { it.name }.indexOf(columnToProcess.name)
                    .let { if (it == -1) oldFields.size else it + 1 }

                // A blank columnName falls back to a generated name, which is built from the
                // existing field names.
                val fieldName = columnName.ifBlank { NameUtils.newName(oldFieldsMap.keys) }

                // emitAt and putAt share startFrom. For example, with fields a, b, c and column b,
                // the count column lands at index 2, between b and c. If the column is missing, it
                // goes to index 3.
                val newField = CompiledNewField(
                    newField = compilePostponedSyntheticField(
                        columnName = fieldName,
                        nodeId = id,
                        commitContext = commitContext,
                        type = PrimitiveType.Integer,
                        existingFields = oldFieldsMap.keys,
                        emitAt = startFrom
                    ),
                    null,
                    value = compileValueExpression(
                        valueExpression = ValueExpression(expression)
                    ),
                    putAt = startFrom
                )

                newField to oldFields
            }

            // Turns the nullable result into a list of zero or one field, so the later calls do
            // not need a null check.
            val newFieldNonNullList = listOfNotNull(newField)

            val dependsOnTable = elementScope(introspectionDescriptor.inputNode) {
                val mainNode = compileNodeReference(inputNode)
                // Receives the processed column's name, the possibly empty new-field list and the
                // input's fields. From these it emits the table fields this node shows downstream.
                emitParentTableFields(
                    inputNode,
                    setOf(columnToProcess.name),
                    newFieldNonNullList,
                    oldFields
                )
                mainNode
            }

            // Bundles the error and warning state, the hash, the collected result fields, the
            // input dependency and the new fields into the node's compiled form.
            DeclaredAddExpressionFieldNode(
                this@CountMatchesNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                dependsOnTable,
                newFieldNonNullList.toTypedArray(),
                false
            )
        }
    }

    /**
     * An empty column expression marks the node as still in its initial state. In that state,
     * applyInitialStateCalculation decides the resulting cell view.
     */
    override fun applyOnSiteCalculation(input: TableData?, cellView: CellView, preview: Boolean): CellView? = applyInitialStateCalculation(
        input = input,
        cellView = cellView,
        preview = preview,
        isInitialState = columnToProcess.expression.isEmpty()
    )
}
