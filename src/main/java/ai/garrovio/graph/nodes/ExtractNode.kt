/*
 * Defines a serializable graph node that finds matches of a plain or regex pattern in chosen
 * columns of its input table. compile turns the node's settings into a
 * DeclaredAddExpressionFieldNode. It compiles the output spec, case flag and pattern, marks empty
 * or mis-sized column lists, then has compileColumnToDivide build one find-match expression per
 * output column. initiate, afterChange and afterConnect do not mutate this; they return a copy
 * built through transaction.modifyExtractNode. applyOnSiteCalculation treats a node with no chosen
 * columns as being in its initial state.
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
import ai.garrovio.expressions.functions.string.FindMatchOfRegexpFunction
import ai.garrovio.expressions.functions.string.FindMatchOfStringFunction
import ai.garrovio.expressions.functions.string.FindMatchesOfRegexpFunction
import ai.garrovio.expressions.functions.string.FindMatchesOfStringFunction
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyExtractNode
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
import ai.garrovio.graph.nodes.introspection.ExtractNodeIntrospection
import ai.garrovio.graph.types.ColumnToDivide
import ai.garrovio.graph.types.ExtractOutputColumnsSpecsType
import ai.garrovio.graph.types.ExtractOutputColumnsSpecsTypeBuilder
import ai.garrovio.graph.types.ExtractOutputColumnsSpecsTypeIntrospection
import ai.garrovio.graph.types.PatternType
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The node is serialized under the name "ExtractNode", and every field but id has a default from
 * its introspection object, so a node built from only an id is still complete.
 */
@Serializable
@SerialName("ExtractNode")
data class ExtractNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val columnsToProcess: List<ColumnToDivide> = listOf(),
    val pattern: PatternType = PatternTypeIntrospection.defaultValue,
    val outputColumnsSpecs: ExtractOutputColumnsSpecsType = ExtractOutputColumnsSpecsTypeIntrospection.defaultValue,
    val ignoreCase: Boolean = BooleanTypeIntrospection.defaultValue
) : CleanupNode, OnSiteCalculationNode {

    val columnsToProcessSize get() = columnsToProcess.size

    override fun compile(commitContext: CommitContext): DeclaredAddExpressionFieldNode {
        return commitContext.addNode(this) {
            // The output spec yields constructsArray and numberOfColumns. Together they decide
            // whether each source column gives one array of all matches or a fixed number of
            // single-match columns.
            val (constructsArray, numberOfColumns) = elementScope(
                introspectionDescriptor.outputColumnsSpecs
            ) {
                compileDescriptor(outputColumnsSpecs)
                outputColumnsSpecs
            }

            elementScope(introspectionDescriptor.ignoreCase) {
                compileFlag(ignoreCase)
            }

            // The property is copied before the local pattern shadows it. The local holds the
            // compiled pattern string embedded in the expression, while textPattern is still
            // needed for isRegex.
            val textPattern = pattern
            val pattern = elementScope(introspectionDescriptor.pattern) {
                compileDescriptor(textPattern)
            }

            // An empty column list only adds a highlighter, and compilation goes on to produce a
            // node that reports the problem through hasErrors or hasWarnings.
            if(columnsToProcess.isEmpty()) {
                addHighlighterToScope(ReferencedNodesListIsEmpty)
            }

            // The size check runs only in single-match mode. For example, if numberOfColumns is 3
            // and any column lists two result names, one ListSizeError keyed
            // "extractNode.columnNames" is added for the whole list.
            if(constructsArray == false) {
                val sizeError = columnsToProcess.any { it.resultColumnNames.size != numberOfColumns }
                if(sizeError) {
                    addHighlighterToScope(ListSizeError("extractNode.columnNames", numberOfColumns))
                }
            }

            val isRegex = textPattern.isRegex

            // The four cases map one to one. Array mode with a regex uses FindMatchesOfRegexp, and
            // array mode with plain text uses FindMatchesOfString. Single-match mode with a regex
            // uses FindMatchOfRegexp, and single-match mode with plain text uses
            // FindMatchOfString.
            val functionName = if(constructsArray && isRegex){
                FindMatchesOfRegexpFunction.name
            }
            else if(constructsArray && !isRegex){
                FindMatchesOfStringFunction.name
            }
            else if(!constructsArray && isRegex){
                FindMatchOfRegexpFunction.name
            }
            else{
                FindMatchOfStringFunction.name
            }

            // Generated expressions resolve against the input node's columns and must yield a
            // string array in array mode, or a String otherwise.
            val resolveContext = currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId).exprResolveContext(
                where = if(constructsArray) ArrayType.stringArray else PrimitiveType.String,
                markerColumn = true
            )

            val (compiledColumnToDivide, oldFields) = elementScope(
                introspectionDescriptor.columnsToProcess,
                resolveContext
            ) {

                // Builds text of the form name(input, "pattern", flag[, index]), with the pattern
                // escaped as a string literal. The flag is !ignoreCase, so it is true when
                // matching is case-sensitive. The index is appended only in single-match mode;
                // with ignoreCase false and index 2 the tail reads ", true, 2)".
                val generateExpression = { inputArgument: String, index: Int ->
                    ValueExpression("$functionName($inputArgument, \"${StringUtils.escapeStringLiteral(pattern)}\", ${!ignoreCase}${if(constructsArray == false) ", $index" else ""})")
                }

                // The input node's fields serve twice: as sources for compileColumnToDivide, and
                // as the old fields handed to emitParentTableFields below.
                val oldFields = compileTableFieldsList(refNode = inputNode.nodeId)

                // The result carries usedColumns and newFields. The input scope below consumes
                // both, and newFields also becomes the node's added fields.
                val compiledColumnToDivide = compileColumnToDivide(
                    nodeId = id,
                    sourceFields = oldFields,
                    columnsToProcess = columnsToProcess,
                    commitContext = commitContext,
                    constructsArray = constructsArray,
                    generateExpression = generateExpression
                )

                compiledColumnToDivide to oldFields
            }

            // This scope must come after the column scope because emitParentTableFields needs the
            // used and new columns computed there.
            val mainNode = elementScope(introspectionDescriptor.inputNode) {
                val mainNode = compileNodeReference(inputNode)
                emitParentTableFields(
                    inputNode,
                    compiledColumnToDivide.usedColumns,
                    compiledColumnToDivide.newFields,
                    oldFields
                )
                mainNode
            }

            // hasErrors and hasWarnings are read last so they see every highlighter added in the
            // scopes above.
            DeclaredAddExpressionFieldNode(
                declaration = this@ExtractNode,
                hasErrors = hasErrors(),
                hasWarnings =  hasWarnings(),
                hashId = hash,
                providedFields = resultFieldsCollection,
                fieldsMetaInfo = fieldsMetaInfoCollection,
                dependsOnTable = mainNode,
                newFields = compiledColumnToDivide.newFields.toTypedArray(),
                false
            )
        }
    }

    override val introspectionDescriptor
        get() = ExtractNodeIntrospection

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ): ExtractNode {
        // initiate sets the spec's column count to the minimum allowed by the numberOfColumns UI
        // property; the cast assumes that property holds a Number. It then fills the default
        // column list, wrapping each column name in a ColumnToDivide that references that column.
        val numbersOfColumnsIntrospection = outputColumnsSpecs.introspectionDescriptor.numberOfColumns
        return transaction.modifyExtractNode(this) {
            val outputColumnsSpecsBuilder = ExtractOutputColumnsSpecsTypeBuilder(outputColumnsSpecs)
            outputColumnsSpecsBuilder.numberOfColumns = (numbersOfColumnsIntrospection.uiProperties[Property.minValue] as Number).toInt()
            this.outputColumnsSpecs = outputColumnsSpecsBuilder.build()

            val toListItem: (String) -> ColumnToDivide = {
                elementFactory.createColumnToDivide(elementFactory.createColumnReferenceExpressionFromColumnName(it))
            }
            this.columnsToProcess = getDefaultMultipleColumns(
                initialCreatedOptions,
                toListItem,
                listOf()
            )
        }
    }

    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): ExtractNode {
        // The changed path is read first, because the guard below uses it to decide whether to
        // skip processing.
        val path = afterChangeBundle.path
        //ignore when input node is empty or when the changed path is skipped
        if(inputNode.nodeId.isEmpty() || skipPathPropertyProcessing(path)){
            return this
        }

        // The names already taken on the input node and the "extracted_" template are passed to
        // fillColumnsToDivide. It updates each ColumnToDivide to match outputColumnsSpecs.
        val takenNames = compiledGraph.nodeById(inputNode.nodeId).takenNameSet()
        return transaction.modifyExtractNode(this){
            this.columnsToProcess = fillColumnsToDivide(
                columnsToProcess = columnsToProcess,
                outputColumnsSpecs = outputColumnsSpecs,
                takenNames = takenNames,
                nameTemplate = "extracted_"
            )
        }
    }

    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle
    ): Node {
        // This does the same refill as afterChange but without its guard, so it relies on
        // inputNode naming a node present in compiledGraph.
        val takenNames = compiledGraph.nodeById(inputNode.nodeId).takenNameSet()
        return transaction.modifyExtractNode(this){
            this.columnsToProcess = fillColumnsToDivide(
                columnsToProcess = columnsToProcess,
                outputColumnsSpecs = outputColumnsSpecs,
                takenNames = takenNames,
                nameTemplate = "extracted_"
            )
        }
    }

    /**
     * The shared initial-state calculation receives isInitialState as true only while no column
     * has been chosen.
     */
    override fun applyOnSiteCalculation(input: TableData?, cellView: CellView, preview: Boolean): CellView? {
        return applyInitialStateCalculation(
            input = input,
            cellView = cellView,
            preview = preview,
            isInitialState = columnsToProcess.isEmpty()
        )
    }
}
