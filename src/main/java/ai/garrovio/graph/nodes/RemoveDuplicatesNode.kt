/*
 * Describes a serializable graph node configured by an input node reference and a list of column
 * references to check. compile registers the node with the CommitContext and compiles each column
 * expression against the input node's columns. It then compiles the input reference and emits the
 * parent's fields for the column names used, and builds a DeclaredRemoveDuplicatesNode from the
 * results. afterConnect and fillFieldsToCheck rewrite the column list through a GraphTransaction
 * from the compiled input node's provided fields. applyOnSiteCalculation delegates to the shared
 * initial-state calculation.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.ListShouldNotBeEmptyError
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyRemoveDuplicatesNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredRemoveDuplicatesNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.builders.RemoveDuplicatesNodeBuilder
import ai.garrovio.graph.nodes.introspection.RemoveDuplicatesNodeIntrospection
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("RemoveDuplicatesNode")
public data class RemoveDuplicatesNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val fieldsToCheck: List<ColumnReferenceExpression> = emptyList()
) : CleanupNode, OnSiteCalculationNode {

    val fieldsToCheckSize get() = fieldsToCheck.size

    override val introspectionDescriptor get() = RemoveDuplicatesNodeIntrospection

    override fun compile(commitContext: CommitContext): DeclaredRemoveDuplicatesNode {
        return commitContext.addNode(this) {
            // The resolve context points at inputNode, so each column reference is looked up among
            // the input node's columns rather than this node's.
            val checkedFields = elementScope(RemoveDuplicatesNodeIntrospection.fieldsToCheck, nodeReferenceResolveContext(currentResolveContext, inputNode.nodeId)) {
                // An empty list still compiles to an empty array, but the highlighter error makes
                // hasErrors() true for the declared node.
                if(fieldsToCheck.isEmpty()) {
                    addHighlighterToScope(ListShouldNotBeEmptyError("fieldsToCheck"))
                }

                fieldsToCheck.mapIndexed { index, columnRefExpr ->
                    indexScope(index) {
                        compileColumnExpression(columnRefExpr)
                    }
                }
            }

            // A HashSet keeps each column name once even if listed twice, and mapNotNull drops
            // expressions without a resolved name.
            val usedColumns = checkedFields.mapNotNullTo(HashSet()) { compiledCompiledDeclaredColumnExpressionHeader ->
                compiledCompiledDeclaredColumnExpressionHeader.nameByExpression
            }

            val compiledMainInputNode = elementScope(RemoveDuplicatesNodeIntrospection.inputNode) {
                val mainInputNode = compileNodeReference(inputNode)
                // Runs inside the inputNode scope after the reference is compiled, passing only
                // the column names the checks use.
                emitParentTableFields(inputNode, usedColumns)
                mainInputNode
            }

            // hasErrors and hasWarnings are read here, after every scope above, so they include
            // the empty-list error and any column errors.
            DeclaredRemoveDuplicatesNode(
                declaration = this@RemoveDuplicatesNode,
                hasErrors = hasErrors(),
                hasWarnings = hasWarnings(),
                hashId = hash,
                providedFields = getResultFieldsCollection(),
                fieldsMetaInfo = getFieldsMetaInfoCollection(),
                dependsOnTable = compiledMainInputNode,
                fieldsToCheck = checkedFields.toTypedArray()
            )
        }
    }

    // Selects all input columns once an input is connected and nothing is selected yet
    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle
    ): RemoveDuplicatesNode {
        // Returning early when fields already exist keeps a user's selection from being
        // overwritten on a later connect.
        if (inputNode.nodeId.isEmpty() || fieldsToCheck.isNotEmpty()) return this

        return transaction.modifyRemoveDuplicatesNode(this) {
            this.fieldsToCheck = fieldsToCheck(compiledGraph)
        }
    }

    /**
     * Produces one reference per field the compiled input provides, in that order; an input
     * providing a, b and c yields three references. It reads inputNode from this node, not from
     * the builder.
     */
    private fun RemoveDuplicatesNodeBuilder.fieldsToCheck(compiledGraph: CompiledGraph): List<ColumnReferenceExpression> {
        return compiledGraph.nodeById(inputNode.nodeId).providedFields.map { field -> ElementFactory.createColumnReferenceExpressionFromColumnName(field.name) }
    }

    /**
     * Unlike afterConnect, this replaces any existing selection whenever an input is connected.
     */
    fun fillFieldsToCheck(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph
    ): RemoveDuplicatesNode {
        if (inputNode.nodeId.isEmpty()) return this

        return transaction.modifyRemoveDuplicatesNode(this) {
            this.fieldsToCheck = fieldsToCheck(compiledGraph)
        }
    }

    override fun applyOnSiteCalculation(
        input: TableData?,
        cellView: CellView,
        preview: Boolean
    ): CellView? {
        // Whether fieldsToCheck is empty is passed as the final argument of the initial-state
        // calculation.
        return applyInitialStateCalculation(input, cellView, preview, fieldsToCheck.isEmpty())
    }
}
