/*
 * Defines a serializable, immutable filter node that keeps or drops input rows according to a
 * boolean filter, and ties it into the graph's lifecycle hooks. initiate seeds a default formula
 * and mode. afterChange reacts to edits inside the formula, and afterConnect rebuilds the
 * expression text from the formula. compile turns the node into a DeclaredFilterNode inside
 * commitContext.addNode. Every edit goes through transaction.modifyFilterNode, which returns a new
 * Node rather than mutating this one.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.ChooseFilterModeWarning
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyFilterNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.getDefaultSingleColumn
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.nodes.DeclaredFilterNode
import ai.garrovio.graph.enums.introspection.FilterModeIntrospection
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.NodeWithFilter
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.builders.FilterNodeBuilder
import ai.garrovio.graph.nodes.introspection.FilterNodeIntrospection
import ai.garrovio.graph.types.filter.ConditionGroup
import ai.garrovio.graph.types.filter.Filter
import ai.garrovio.graph.types.filter.FilterAdditionalElement
import ai.garrovio.graph.types.filter.FilterBuilder
import ai.garrovio.graph.types.filter.FilterFormula
import ai.garrovio.graph.types.filter.FilterFormulaBuilder
import ai.garrovio.graph.types.filter.FilterFunctionCallBuilder
import ai.garrovio.graph.types.filter.FilterFunctionCallIntrospection
import ai.garrovio.graph.types.filter.FilterIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Node that filters rows from its input table based on the `filter`.
 *
 * [mode] controls how the filtered table is exposed.
 */
@Serializable
@SerialName("FilterNode")
data class FilterNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val filter: Filter = FilterIntrospection.defaultValue,
    val mode: FilterMode = FilterModeIntrospection.defaultValue,
) : CleanupNode, OnSiteCalculationNode, NodeWithFilter {
    /**
     * The singleton's mode, filter and inputNode members are the element keys that compile uses to
     * open its scopes.
     */
    override val introspectionDescriptor: FilterNodeIntrospection
        get() = FilterNodeIntrospection

    /**
     * Compiles [mode], the filter expression and the input node reference. Columns the filter expression depends on
     * are emitted as fields of the parent table.
     */
    override fun compile(commitContext: CommitContext): DeclaredFilterNode =
        commitContext.addNode(this) {
            // Compiling the mode in its own element scope ties any highlighter raised in
            // compileFilterMode to the mode element.
            elementScope(introspectionDescriptor.mode) {
                // The returned mode is not used here; only the side effects on the scope matter.
                compileFilterMode(this, mode)
            }

            // The filter is compiled with the input node's resolve context, so column references
            // in the expression resolve against that input's columns.
            val filterExpressionCompiled = elementScope(
                introspectionDescriptor.filter,
                currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)
            ) {
                compileDescriptor(filter)
            }

            // Columns referenced by the filter expression, without duplicates.
            val uniqColumns = filterExpressionCompiled.dependsOn.toSet()

            // This step must follow the filter compilation, because emitParentTableFields needs
            // uniqColumns from the compiled expression.
            val dependsOnTable = elementScope(introspectionDescriptor.inputNode) {
                compileNodeReference(inputNode).also {
                    emitParentTableFields(inputNode, uniqColumns)
                }
            }

            // hasErrors() and hasWarnings() are read only after every scope above has run, so they
            // include anything raised while compiling the mode, filter and input.
            DeclaredFilterNode(
                declaration = this@FilterNode,
                hasErrors = hasErrors(),
                hasWarnings = hasWarnings(),
                hashId = hash,
                providedFields = resultFieldsCollection,
                fieldsMetaInfo = fieldsMetaInfoCollection,
                dependsOnTable = dependsOnTable,
                filterExpression = filterExpressionCompiled,
                mode = mode,
            )
        }


    /**
     * Builds the default filter on a newly created Filter node.
     *
     * - When a default single column is available, seeds `filter.formula` with a single
     *   [ai.garrovio.graph.types.filter.ConditionGroup] whose function is
     *   [FilterFunctionCallIntrospection.notMissingDefaultValue] applied to that column.
     * - Sets `mode` to [FilterMode.KeepFiltered].
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): Node = transaction.modifyFilterNode(this) {
        // When no default column is found, the filter stays as it was and only the mode is changed
        // below.
        getDefaultSingleColumn(initialCreatedOptions, elementFactory)?.let { columnToProcess ->
            val newFilter = FilterBuilder(filter)
            // Clearing customFormula means a later afterConnect regenerates the expression from
            // this formula.
            newFilter.customFormula = false
            val filterFormulaBuilder = FilterFormulaBuilder(newFilter.getValue("formula") as FilterFormula)
            val filterFunctionCallBuilder = FilterFunctionCallBuilder(FilterFunctionCallIntrospection.notMissingDefaultValue)
            filterFunctionCallBuilder.columnToProcess = columnToProcess
            // compiledField is null when the column does not resolve on the input node, and
            // fillDefaultFilterKind then receives a null type.
            val compiledField = compiledGraph.resolveColumnExpression(this@FilterNode.inputNode.nodeId.path, columnToProcess)
            filterFunctionCallBuilder.filterFunction = fillDefaultFilterKind(filterFunctionCallBuilder.filterFunction, compiledField?.type)
            // The new condition group is stored under the formula's "newFirstElement" key.
            filterFormulaBuilder.setValue("newFirstElement", ConditionGroup(filterFunctionCallBuilder.build()))
            newFilter.setValue("formula", filterFormulaBuilder.build())
            this.filter = newFilter.build()
        }
        // The mode is set whether or not a default column was found.
        this.mode = FilterMode.KeepFiltered
    }


    /**
     * Unless the filter uses a custom formula, regenerates the filter expression from the formula.
     */
    override fun afterConnect(transaction: GraphTransaction, compiledGraph: CompiledGraph, connectBundle: ConnectBundle): Node =
        transaction.modifyFilterNode(this) {
            // With a custom formula, the user's expression is left untouched.
            if (!filter.customFormula) {
                val newFilter = FilterBuilder(filter)
                // When the formula yields no expression string, the expression becomes "".
                // applyOnSiteCalculation then treats the state as empty, because it checks
                // isBlank.
                val formulaExpression = this@FilterNode.filter.formula.toExpressionString() ?: ""
                newFilter.expression = BooleanExpression(
                    formulaExpression
                )
                this.filter = newFilter.build()
            }
        }


    /**
     * Handles formula changes.
     *
     * Initializes a formula condition when a [ColumnReferenceExpression] is set, and a new formula element when a
     * [FilterAdditionalElement] is added.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): FilterNode {
        // The path locates the edited value inside the node. The cases below derive the target
        // location from it.
        val path = afterChangeBundle.path
        val value = afterChangeBundle.value
        // For a ColumnReferenceExpression, the parent path (the enclosing condition) is passed on.
        // For a FilterAdditionalElement, the path is extended with the newElement property. Any
        // other value returns this node unchanged.
        return when (value) {
            is ColumnReferenceExpression ->
                initializeFormulaCondition(
                    transaction, value, path.parentPath, compiledGraph
                )

            is FilterAdditionalElement ->
                initializeAdditionalFormulaElement(transaction, filter.formula, path.appendProperty(value.introspectionDescriptor.newElement.identity), compiledGraph)

            else -> this
        }
    }

    /**
     * This registers the mode with the scope and returns it as given.
     */
    private fun compileFilterMode(commitScope: CommitScope, kind: FilterMode): FilterMode {
        commitScope.compileKind(kind)
        // DoNothing is accepted but flagged with ChooseFilterModeWarning. This prompts a choice
        // between the other modes rather than failing compilation.
        if (kind == FilterMode.DoNothing) {
            commitScope.addHighlighterToScope(ChooseFilterModeWarning)
        }
        return kind
    }

    /**
     * Applies the initial state calculation; the state counts as empty when the filter expression is blank.
     */
    override fun applyOnSiteCalculation(
        input: TableData?, cellView: CellView, preview: Boolean,
    ): CellView? = applyInitialStateCalculation(
        input, cellView, preview, filter.expression.expression.isBlank(),
    )
}
