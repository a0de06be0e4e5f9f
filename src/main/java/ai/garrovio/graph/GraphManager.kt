/*
 * Turns graph declarations into compiled graphs and folds transaction change sets back into new
 * declarations. compileAndUpdate runs compileGraph while a GraphTransaction collects the edits
 * that nodes make to themselves during compilation, then returns the compiled graph together with
 * the committed change set. commitChangeSet takes such a change set and builds a new
 * GraphDeclaration with updated node and draft maps and an advanced epoch. A change set only
 * exists once its transaction is committed, so edits flow from transaction to change set to
 * commitChangeSet.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.DatabaseMetaFetcher
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.highlighter.HighlighterContainer
import ai.garrovio.enrichment.EnrichmentCompiler
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.declarations.DraftNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledGraphImpl
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.compileGraph
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.FlowId
import io.github.oshai.kotlinlogging.KotlinLogging

class GraphManager(
    val functionTable: FunctionTable,
    val elementFactory: ElementFactory,
) {
    fun compileAndUpdate(
        graph: GraphDeclaration,
        flowSettings: FlowSettings,
        databaseMetaFetcher: DatabaseMetaFetcher,
        enrichmentCompiler: EnrichmentCompiler,
        subflowGraphDeclarationSource: (FlowId) -> GraphDeclaration? = { null },
    ): Pair<CompiledGraph, TransactionChangeSet> {
        val graphTransaction = GraphTransaction(graph, elementFactory::generateNodeId)
        val compiledGraph = compileGraph(
            functionTable,
            flowSettings,
            databaseMetaFetcher,
            enrichmentCompiler,
            graph.nodes,
            graph.epoch,
            graph.commitContext,
            subflowGraphDeclarationSource,
        ) { updatableNode, compiledNodes ->
            val subgraph = compiledSubgraph(compiledNodes, graph.commitContext, flowSettings, graph.epoch)
            // compileGraph passes each updatable node its compiled nodes, which are wrapped into a
            // subgraph. The node may rewrite itself through the transaction, and the node returned
            // here is the one the callback hands back to compileGraph.
            val updatedNode = updatableNode.updateWhenCompiling(graphTransaction, subgraph, elementFactory)
            val nodeId = updatableNode.id
            // Only a version change leads to applyNode. Any edits that updateWhenCompiling made
            // through the transaction stay in it either way.
            val nodeUpdated = updatedNode.version != updatableNode.version
            if (nodeUpdated) {
                logger.debug { "Node updated when compiled: ${updatedNode.logName()} (version=${updatedNode.version} != sourceVersion=${updatableNode.version})" }
            }
            // draft nodes are not applied here
            if (nodeUpdated && !graph.isDraft(nodeId)) {
                // Applied nodes are what commitChangeSet later uses to drop a node's draft entry.
                graphTransaction.applyNode(nodeId)
            }
            updatedNode
        }
        return compiledGraph to graphTransaction.commit()
    }

    fun compile(
        flowSettings: FlowSettings,
        databaseMetaFetcher: DatabaseMetaFetcher,
        enrichmentCompiler: EnrichmentCompiler,
        graph: GraphDeclaration,
        commitContext: CommitContext = graph.commitContext,
        graphDeclarationSource: (FlowId) -> GraphDeclaration? = { null },
    ): CompiledGraph {
        return compileGraph(functionTable, flowSettings, databaseMetaFetcher, enrichmentCompiler, graph.nodes, graph.epoch, commitContext, graphDeclarationSource)
    }

    fun transactionWithChangeSet(
        graph: GraphDeclaration,
        init: (GraphTransaction) -> Unit,
    ): TransactionChangeSet {
        // init works on the open transaction, which is committed as soon as init returns, so later
        // mutating calls on it throw.
        return GraphTransaction(graph, elementFactory::generateNodeId).also {
            init(it)
        }.commit()
    }

    fun emptyTransactionChangeSet(): TransactionChangeSet {
        return TransactionChangeSet.empty
    }

    fun commitChangeSet(
        graphDeclaration: GraphDeclaration,
        changeSet: TransactionChangeSet,
        incrementEpoch: Int = 1,
    ): GraphDeclaration {
        // Both maps are copies, so the input declaration stays unchanged and a new one is
        // returned.
        val nodes = graphDeclaration.nodes.toMutableMap()
        val draftNodes = graphDeclaration.draftNodes.toMutableMap()

        nodes.putAll(changeSet.addedNodes.map { it.node.id to it.node })
        if (!changeSet.isReversed) {
            draftNodes.putAll(changeSet.addedNodes.map { it.node.id to DraftNode() })
        } else {
            // A reversed change set restores the earlier draft only where one was recorded;
            // otherwise the copied draft map keeps whatever entry it already had.
            draftNodes.putAll(changeSet.addedNodes.filter { it.draftBefore != null }.map { it.node.id to requireNotNull(it.draftBefore) })
        }
        nodes.putAll(changeSet.modifiedNodes.map { it.node.id to it.node })
        if (!changeSet.isReversed) {
            // Modified nodes keep their earlier draft if there was one, or else get a draft built
            // from the node as it was before the change.
            draftNodes.putAll(changeSet.modifiedNodes.map { it.node.id to (it.draftBefore ?: DraftNode(it.original)) })
        } else {
            draftNodes.putAll(changeSet.modifiedNodes.filter { it.draftBefore != null }.map { it.node.id to requireNotNull(it.draftBefore) })
        }
        // Deletions come after additions and modifications, so an id that is added or modified and
        // also deleted in the same change set ends up removed.
        val deleteNodes = changeSet.deletedNodes.map { it.node.id }.toHashSet()
        nodes.keys.removeAll(deleteNodes)
        draftNodes.keys.removeAll(deleteNodes)
        // Applied nodes are written last and lose their draft entry, so their node value wins over
        // any earlier put for the same id.
        nodes.putAll(changeSet.appliedNodes.map { it.node.id to it.node })
        val appliedNodes = changeSet.appliedNodes.map { it.node.id }.toHashSet()
        draftNodes.keys.removeAll(appliedNodes)

        return GraphDeclaration(
            nodes = nodes,
            draftNodes = draftNodes,
            commitContext = graphDeclaration.commitContext,
            epoch = graphDeclaration.epoch + incrementEpoch
        )
    }

    private fun compiledSubgraph(
        nodes: List<CompiledNode>,
        commitContext: CommitContext,
        flowSettings: FlowSettings,
        epoch: Int,
    ): CompiledGraph {
        return CompiledGraphImpl(
            nodes.associateBy { it.id },
            HighlighterContainer(commitContext.errors),
            commitContext.resolveTable,
            flowSettings,
            epoch,
        )
    }

    companion object {
        private val logger = KotlinLogging.logger { }
    }
}
