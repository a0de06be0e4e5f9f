/*
 * Defines the compiled graph contract: a few abstract lookups (node by id, resolve context per
 * path, node collections) back default methods that resolve columns, pick the database execution
 * location and collect inherited sorts. Column resolution on an exact node path reads only the
 * root node's provided fields; any other path tries the resolve context first, then those same
 * provided fields. The execution location is chosen by node kind in a fixed priority. Sort
 * collection walks upstream along each follow-up node's table dependency until it reaches a node
 * that is not a follow-up node or has an empty reference.
 */
package ai.garrovio.graph.declared

import ai.garrovio.core.graph.algorithms.IDirectedGraph
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.core.highlighter.HighlighterContainer
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.graph.declarations.GraphTracking
import ai.garrovio.graph.declared.nodes.DeclaredDatabaseDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredDatabaseSourceNode
import ai.garrovio.graph.declared.nodes.DeclaredFollowUpNode
import ai.garrovio.graph.declared.nodes.DeclaredMaterializedNode
import ai.garrovio.graph.declared.nodes.DeclaredSortNode
import ai.garrovio.graph.expressions.graph.context.resolveColumnExpression
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.DeclaredNodeReference
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity

interface CompiledGraph {
    val highlighters: HighlighterContainer
    val flowSettings: FlowSettings
    val hasNoDestinationNodes: Boolean
    val allNodes: Collection<CompiledNode>
    val allNodesDeclaration: Collection<Node>
    val orderedNodes: Collection<CompiledNode>
    val nodes: Map<NodeId, CompiledNode>
    val epoch: Int

    fun compileGraphTracking(): GraphTracking {
        return GraphTracking(this)
    }

    fun getResolveContext(id: PathIdentity): ResolveContext?

    fun getAvailableCompiledFields(id: PathIdentity): Array<CompiledField> {
        // Yields an empty array when no resolve context exists for the path; otherwise a new array
        // copied from the context's fields.
        return getResolveContext(id)?.availableCompiledFields?.toList()?.toTypedArray() ?: emptyArray()
    }

    fun resolveColumnExpression(
        id: PathIdentity,
        columnReferenceExpression: ColumnReferenceExpression
    ): CompiledField? {
        // if we point at exact node by path, we should lookup targets from provided fields
        if (id.isExactNodePath()) {
            return getColumnFieldByProvidedFields(id, columnReferenceExpression)
        }

        // A missing context or an unresolved column both fall through to the provided-fields
        // lookup below.
        val resolveContext = getResolveContext(id)
        if (resolveContext != null) {
            val compiledField = resolveContext.resolveColumnExpression(columnReferenceExpression)
            if (compiledField != null) {
                return compiledField
            } else {
                // keep going and try to resolve by providedFields
            }
        }

        // Try to resolve by provided fields of a target node
        return getColumnFieldByProvidedFields(id, columnReferenceExpression)
    }

    /**
     * Matches by column name only, returning the first match in provided-field order; null when
     * the root node id is unknown.
     */
    private fun getColumnFieldByProvidedFields(
        id: PathIdentity,
        columnReferenceExpression: ColumnReferenceExpression
    ): CompiledField? =
        nodeByIdOrNull(id.rootItem.nodeId)?.providedFields?.filter { compiledField -> compiledField.name == columnReferenceExpression.columnName }?.firstOrNull()

    fun nodeById(nodeId: NodeId): CompiledNode

    fun nodeByIdOrNull(nodeId: NodeId): CompiledNode?

    fun containsNodeById(nodeId: NodeId): Boolean

    fun getDependsOnDeclared(dependsOn: Iterable<CompiledNodeReferenceBase>): Sequence<DeclaredNodeReference> {
        // Lazy: each nodeById lookup runs only as the sequence is consumed.
        return dependsOn.asSequence().map { nodeById(it.referenceId).nodeReference }
    }

    fun asDirectedGraph(): IDirectedGraph<CompiledNode>

    fun nodesSize(): Int

    fun getExternalConnection(): Connection? {
        return getExecutionLocation()?.connection
    }

    fun getExecutionLocation(): DatabaseDataSource? {

        // Priority: the first destination node that has a data source, else the first source node,
        // else the first materialized node. The first source node ends the search whatever its
        // externalTable holds.
        val databaseDestinationNode = allNodes.asSequence()
            .filterIsInstance<DeclaredDatabaseDestinationNode>().firstOrNull()
        if (databaseDestinationNode != null) {
            val externalTable = databaseDestinationNode.dataSource
            if (externalTable != null) {
                return externalTable
            }
        }

        val databaseSourceNode = allNodes.asSequence()
            .filterIsInstance<DeclaredDatabaseSourceNode>().firstOrNull()
        if (databaseSourceNode != null) {
            return databaseSourceNode.externalTable
        }

        val materializedNode = allNodes.asSequence()
            .filterIsInstance<DeclaredMaterializedNode>().firstOrNull()
        if (materializedNode != null) {
            return materializedNode.outDataSource
        }

        return null
    }

    fun nodeDataSortsById(nodeId: NodeId): Collection<CompiledSortBy> {
        val currentNode = this.nodeByIdOrNull(nodeId) ?: return emptyList()
        var prevNode = currentNode
        // Keyed by field id, resolved from each sort node's provided fields by target column name.
        // A name with no matching field gives a null key. Insertion order is kept.
        val allPreviousSorts = linkedMapOf<String?, CompiledSortBy>()

        // The walk starts at the current node and moves upstream, so a nearer sort on a field
        // keeps its place. Example: the current node sorts by A and an upstream node by A and B.
        // The result holds the current node's A, then the upstream B.
        while (prevNode is DeclaredFollowUpNode) {
            if (prevNode is DeclaredSortNode) {
                val fieldsMap = prevNode.providedFields
                    .map { compiledField -> compiledField.name to compiledField.id }
                    .toMap()

                for (field in prevNode.sortBy) {
                    val fieldId = fieldsMap[field.targetColumn.name]
                    if (allPreviousSorts[fieldId] == null) {
                        allPreviousSorts[fieldId] = field
                    }
                }
            }
            val prevNodeId = prevNode.dependsOnTable.referenceId
            // stop at a node without a dependency
            if (prevNodeId.isEmpty()) {
                break
            }
            prevNode = this.nodeById(prevNodeId)
        }

        // Only sorts on fields that the current node still previews are returned, in the order
        // they were first found.
        val currentIds = currentNode.previewFields.map { field -> field.id }.toSet()

        return allPreviousSorts.asSequence()
            .filter { entry -> currentIds.contains(entry.key) }
            .map { entry -> entry.value }
            .toList()
    }


    fun isJobRunAllowed(): Boolean
}
