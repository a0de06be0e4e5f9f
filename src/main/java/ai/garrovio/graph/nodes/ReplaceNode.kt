/*
 * Builds a node that replaces text in chosen columns and compiles it into an add-expression-field
 * node. Compilation checks the flag, pattern and replacement in their own element scopes, then
 * picks a plain or regex replace function from the pattern type. For each column it writes a call
 * expression as text that overwrites that column. It then emits the input node's fields around
 * those new fields and assembles the declared node from the scope's collected state. New nodes get
 * their defaults through a graph transaction, and preview cells defer to the shared initial-state
 * calculation.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.ReferencedNodesListIsEmpty
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.functions.string.ReplaceRegexpFunction
import ai.garrovio.expressions.functions.string.ReplaceStringFunction
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyReplaceNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.getDefaultMultipleColumns
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredAddExpressionFieldNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.introspection.ReplaceNodeIntrospection
import ai.garrovio.graph.types.PatternType
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the name "ReplaceNode"; every constructor parameter has a default, so only id
 * is required when building or decoding.
 */
@Serializable
@SerialName("ReplaceNode")
data class ReplaceNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,

    val columnsToProcess: List<ColumnReferenceExpression> = listOf(),
    val pattern: PatternType = PatternTypeIntrospection.defaultValue,
    val replacement: String = StringTypeIntrospection.defaultValue,
    val ignoreCase: Boolean = BooleanTypeIntrospection.defaultValue,
    val allMatches: Boolean = BooleanTypeIntrospection.defaultValue,
) : CleanupNode, OnSiteCalculationNode {
    /**
     * Recomputed from the list on each access, so it always matches the current columnsToProcess.
     */
    val columnsToProcessSize get() = columnsToProcess.size

    override val introspectionDescriptor: ReplaceNodeIntrospection
        get() = ReplaceNodeIntrospection

    /**
     * Steps run inside the addNode builder, and their order matters: the final node reads errors,
     * warnings and field collections gathered by the scopes before it.
     */
    override fun compile(
        commitContext: CommitContext,
    ): DeclaredAddExpressionFieldNode = commitContext.addNode(this) {
        // Compiling the flag under its descriptor lets problems with it be reported there; the
        // call text below reads the ignoreCase field directly.
        elementScope(introspectionDescriptor.ignoreCase) {
            compileFlag(ignoreCase)
        }
        // The compiled pattern text, not the PatternType object, is what goes into the generated
        // call.
        val compiledPattern = elementScope(introspectionDescriptor.pattern) {
            compileDescriptor(pattern)
        }
        val compiledReplacement = elementScope(introspectionDescriptor.replacement) {
            compileString(replacement)
        }
        // Only the pattern's isRegex decides the function; for example, a regex pattern produces a
        // call to ReplaceRegexpFunction, and any other pattern calls ReplaceStringFunction.
        val functionName = if (pattern.isRegex) {
            ReplaceRegexpFunction.name
        } else {
            ReplaceStringFunction.name
        }
        // Column references are resolved against the input node, and each must be a column
        // reference that returns a String.
        val newFields = elementScope(
            introspectionDescriptor.columnsToProcess,
            currentResolveContext.nodeReferenceResolveContext(
                inputNode.nodeId,
            ).exprResolveContext(
                expectedReturnType = PrimitiveType.String,
                isColumnReference = true,
            ),
        ) {
            // An empty selection is flagged here, and the mapping below then yields no new fields.
            if (columnsToProcess.isEmpty()) {
                addHighlighterToScope(ReferencedNodesListIsEmpty)
            }
            // Each column gets its own index scope, so a diagnostic points at its list position.
            // With column expression c, ignoreCase false and allMatches true, the text is
            // functionName(c, "pattern", "replacement", true, true).
            columnsToProcess.mapIndexed { index, columnReference ->
                indexScope(index) {
                    // The call text is positional: column expression, quoted pattern, quoted
                    // replacement, then the inverse of ignoreCase (true means match case), then
                    // allMatches. Pattern and replacement are escaped for the double quotes they
                    // are inserted between.
                    val valueExpression = ValueExpression(
                        "$functionName(" +
                                "${columnReference.expression}, " +
                                "\"${StringUtils.escapeStringLiteral(compiledPattern)}\", " +
                                "\"${StringUtils.escapeStringLiteral(compiledReplacement)}\", " +
                                "${!ignoreCase}, " +
                                "$allMatches" +
                                ")"
                    )
                    // Setting replacedFieldName makes the computed value take the place of the
                    // source column instead of being added alongside it.
                    CompiledNewField(
                        null,
                        replacedFieldName = compileColumnExpression(columnReference).name,
                        value = compileValueExpression(valueExpression),
                    )
                }
            }
        }
        val dependsOnTable = elementScope(introspectionDescriptor.inputNode) {
            val mainNode = compileNodeReference(inputNode)
            // Null names are dropped and duplicates collapse in the set, so each replaced column
            // is passed once as used.
            val replacedFieldNames = newFields.mapNotNullTo(HashSet()) { it.replacedFieldName }
            // The replaced columns are marked as used, so the input node's remaining fields are
            // emitted together with the new fields.
            emitParentTableFields(
                sourceNode = inputNode,
                usedColumns = replacedFieldNames,
                newFieldsToEmit = newFields,
                commitContext = commitContext,
            )
            // The scope's result is the compiled input reference, which becomes dependsOnTable.
            mainNode
        }

        // Built last because hasErrors, hasWarnings and the field collections reflect everything
        // recorded in the scopes above.
        DeclaredAddExpressionFieldNode(
            this@ReplaceNode,
            hasErrors = hasErrors(),
            hasWarnings = hasWarnings(),
            hashId = hash,
            providedFields = resultFieldsCollection,
            fieldsMetaInfo = fieldsMetaInfoCollection,
            dependsOnTable = dependsOnTable,
            newFields = newFields.toTypedArray(),
            false,
        )
    }

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): ReplaceNode {
        // Defaults are applied as a modification inside the transaction, and the modified node is
        // returned.
        return transaction.modifyReplaceNode(this) {
            // New nodes replace every match, whatever the Boolean default for allMatches is.
            allMatches = true
            // Initial columns come from the creation options, each turned into a column reference
            // by the element factory; with none given, the list stays empty.
            columnsToProcess = getDefaultMultipleColumns(initialCreatedOptions,
                toListItem = elementFactory::createColumnReferenceExpressionFromColumnName,
                defaultList = listOf(),
            )
        }
    }

    override fun applyOnSiteCalculation(
        input: TableData?,
        cellView: CellView,
        preview: Boolean
    ): CellView? {
        // With no columns chosen, the node is in its initial state for the preview calculation.
        return applyInitialStateCalculation(
            input = input,
            cellView = cellView,
            preview = preview,
            isInitialState = columnsToProcess.isEmpty(),
        )
    }
}
