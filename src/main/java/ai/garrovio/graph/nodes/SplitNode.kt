/*
 * Splits text columns of the input table by a literal or regular-expression delimiter, producing
 * either one string column per output position or one array column per source column. compile
 * builds everything inside commitContext.addNode: it compiles the output specs, flag and
 * delimiter, builds the split expressions for each column to divide, then emits the parent's
 * fields plus the new ones into a DeclaredAddExpressionFieldNode. initiate, afterConnect and
 * afterChange rewrite columnsToProcess through modifySplitNode and fillColumnsToDivide, avoiding
 * names already taken in the input node and using the "splitted_" prefix. applyOnSiteCalculation
 * defers to applyInitialStateCalculation.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.ListSizeError
import ai.garrovio.core.highlighter.ReferencedNodesListIsEmpty
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.functions.convert.ArrayToJsonFunction
import ai.garrovio.expressions.functions.primitive.AtFunction
import ai.garrovio.expressions.functions.string.SplitByRegexpNonJsonFunction
import ai.garrovio.expressions.functions.string.SplitByStringNonJsonFunction
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifySplitNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.fillColumnsToDivide
import ai.garrovio.graph.declared.getDefaultMultipleColumns
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredAddExpressionFieldNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.introspection.SplitNodeIntrospection
import ai.garrovio.graph.types.ColumnToDivide
import ai.garrovio.graph.types.PatternType
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.graph.types.SplitOutputColumnsSpecsType
import ai.garrovio.graph.types.SplitOutputColumnsSpecsTypeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("SplitNode")
data class SplitNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val columnsToProcess: List<ColumnToDivide> = emptyList(),
    val delimiter: PatternType = PatternTypeIntrospection.defaultValue,
    val outputColumnsSpecs: SplitOutputColumnsSpecsType = SplitOutputColumnsSpecsTypeIntrospection.defaultValue,
    val ignoreCase: Boolean = BooleanTypeIntrospection.defaultValue,
) : CleanupNode, OnSiteCalculationNode {

    val columnsToProcessSize: Int
        get() = columnsToProcess.size

    override val introspectionDescriptor: SplitNodeIntrospection
        get() = SplitNodeIntrospection

    /**
     * Problems are recorded as highlighters rather than thrown, so compilation always reaches the
     * DeclaredAddExpressionFieldNode and reports them through hasErrors and hasWarnings.
     */
    override fun compile(commitContext: CommitContext): DeclaredAddExpressionFieldNode {
        return commitContext.addNode(this) {
            // Destructures the output specs into the array-output flag and the expected number of
            // result columns, which later steps use to choose the expression shape.
            val (arrayOutput, resultLen) = elementScope(introspectionDescriptor.outputColumnsSpecs) {
                compileDescriptor(outputColumnsSpecs)
                outputColumnsSpecs
            }

            elementScope(introspectionDescriptor.ignoreCase) {
                compileFlag(ignoreCase)
            }

            // This local shadows the delimiter property, so the property is reached through
            // this@SplitNode while the compiled string is embedded in the expression below.
            val delimiter = elementScope(introspectionDescriptor.delimiter) {
                compileDescriptor(this@SplitNode.delimiter)
            }

            // The delimiter's isRegex flag alone picks between regex splitting and plain-string
            // splitting.
            val function = if (this@SplitNode.delimiter.isRegex) SplitByRegexpNonJsonFunction else SplitByStringNonJsonFunction
            // An empty column list only adds a highlighter; compilation still continues and yields
            // no new fields.
            if (columnsToProcess.isEmpty()) {
                addHighlighterToScope(ReferencedNodesListIsEmpty)
            }
            // Only fixed-column output needs one result name per output column
            if (!arrayOutput && columnsToProcess.any { it.resultColumnNames.size != resultLen }) {
                // For example, with resultLen 3, a column that lists only two result names gets a
                // ListSizeError carrying 3.
                addHighlighterToScope(ListSizeError("splitNode.columnNames", resultLen))
            }
            // Expressions are resolved against the input node's fields and must produce a string
            // array in array mode, or a single string otherwise.
            val (columnToDivide, fields) = elementScope(
                introspectionDescriptor.columnsToProcess,
                currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId).exprResolveContext(if (arrayOutput) ArrayType.stringArray else PrimitiveType.String, null, true)
            ) {
                // The split call is left open so the column count or the closing parenthesis can follow
                val getExpression = { source: String, index: Int ->
                    "${function.name}($source, \"${StringUtils.escapeStringLiteral(delimiter)}\", ${!ignoreCase}".let {
                        // Array mode closes the split call and wraps the whole result in the JSON
                        // conversion, so each source column yields one value.
                        if (arrayOutput) ValueExpression("${ArrayToJsonFunction.name}($it))")
                        else ValueExpression("${AtFunction.name}($it, $resultLen), ${index + 1})")
                    }
                }
                // The input node's fields are compiled once and returned with the result so
                // emitParentTableFields below works on the same list.
                val fields = compileTableFieldsList(this@SplitNode.inputNode.nodeId)
                compileColumnToDivide(this@SplitNode.id, fields, this@SplitNode.columnsToProcess, commitContext, arrayOutput, getExpression) to fields
            }

            val mainNode = elementScope(introspectionDescriptor.inputNode) {
                compileNodeReference(inputNode).apply {
                    // The parent's fields are emitted along with the columns the split uses and
                    // the new fields it creates.
                    emitParentTableFields(this@SplitNode.inputNode, columnToDivide.usedColumns, columnToDivide.newFields, fields)
                }
            }

            DeclaredAddExpressionFieldNode(
                this@SplitNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                mainNode,
                columnToDivide.newFields.toTypedArray(),
                false,
            )
        }
    }

    override fun afterChange(transaction: GraphTransaction, compiledGraph: CompiledGraph, afterChangeBundle: AfterChangeBundle): SplitNode {
        val path = afterChangeBundle.path
        // Nothing is rewritten while no input is connected or when skipPathPropertyProcessing
        // accepts the changed path; the node is then returned unchanged.
        if (!inputNode.nodeId.isEmpty() && !skipPathPropertyProcessing(path)) {
            // Names already used by the input node are passed on so that generated result names do
            // not clash with them.
            val takenNames = compiledGraph.nodeById(inputNode.nodeId).takenNameSet()
            return transaction.modifySplitNode(this@SplitNode) {
                columnsToProcess = fillColumnsToDivide(columnsToProcess, outputColumnsSpecs, takenNames, "splitted_")
            }
        }

        return this@SplitNode
    }

    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle,
    ): Node {
        // Unlike afterChange, there is no check for an empty input id here, so this relies on the
        // node being connected.
        val takenNames = compiledGraph.nodeById(inputNode.nodeId).takenNameSet()
        return transaction.modifySplitNode(this@SplitNode) {
            columnsToProcess = fillColumnsToDivide(columnsToProcess, outputColumnsSpecs, takenNames, "splitted_")
        }
    }

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): SplitNode {
        // The initial column count is the numberOfColumns minimum-value UI property; the cast to
        // Number fails if that property is missing or not a number.
        val numberOfColumnsIntrospection = outputColumnsSpecs.introspectionDescriptor.numberOfColumns
        return transaction.modifySplitNode(this@SplitNode) {
            buildOutputColumnsSpecs {
                numberOfColumns = (numberOfColumnsIntrospection.uiProperties[Property.minValue] as Number).toInt()
            }
            // Initial columns come from the creation options, each wrapped in a column reference
            // expression built from its column name.
            columnsToProcess = getDefaultMultipleColumns(
                initialCreatedOptions,
                { elementFactory.createColumnToDivide(elementFactory.createColumnReferenceExpressionFromColumnName(it)) },
                emptyList(),
            )
        }
    }

    override fun applyOnSiteCalculation(input: TableData?, cellView: CellView, preview: Boolean): CellView? {
        // The last argument tells applyInitialStateCalculation whether any columns are configured
        // for splitting.
        return applyInitialStateCalculation(input, cellView, preview, columnsToProcess.isEmpty())
    }
}
