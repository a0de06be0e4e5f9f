/*
 * Holds the shared state of one commit pass over a flow graph. After setup supplies the
 * collaborators and the node map, each addNode call compiles one node through a
 * DeclaredNodeBuilder, records its highlighters, and registers its resolve context by path, so
 * nodes added later can resolve against the ones added earlier. Compiled nodes, highlighters and
 * column ids build up until clear. Only cyclicDependencies and flowConnection are serialized;
 * every other property is transient and falls back to its default when decoded, so a decoded
 * context needs setup again before nodes are added.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.core.api.database.DatabaseMetaFetcher
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.highlighter.NodeHighlighters
import ai.garrovio.enrichment.EnrichmentCompiler
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.functions.emptyFunctionDeclarationProvider
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.declared.nodes.DeclaredErrorNode
import ai.garrovio.graph.expressions.graph.context.FlowResolveContext
import ai.garrovio.graph.expressions.graph.context.nodeResolveContext
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.tools.tools.idGenerator
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.FlowConnection
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class CommitContext(
    @Transient
    var functionDeclarationProvider: FunctionDeclarationProvider = emptyFunctionDeclarationProvider,
    var cyclicDependencies: Map<NodeId, Set<NodeId>> = emptyMap(),
    @Transient
    var flowSettings: FlowSettings? = null,
    @Transient
    var databaseMetaFetcher: DatabaseMetaFetcher? = null,
    @Transient
    var enrichmentCompiler: EnrichmentCompiler? = null,
    var flowConnection: FlowConnection? = null,
    @Transient
    var subflowGraphDeclarationSource: (FlowId) -> GraphDeclaration? = { null },
    @Transient
    var nodes: Map<NodeId, Node> = emptyMap(),
) {
    // Each new node's resolve context receives a snapshot copy of this map, so a node sees only
    // the nodes compiled before it.
    @Transient
    private val _compiledNodes = mutableMapOf<NodeId, CompiledNode>()
    // Keyed by node path and filled by addNodeProperty; starts with a capacity of
    // DEFAULT_BIG_COLLECTION_SIZE.
    @Transient
    internal val mutableResolveTable = HashMap<PathIdentity, ResolveContext>(DEFAULT_BIG_COLLECTION_SIZE)
    @Transient
    private val _errors = mutableMapOf<NodeId, NodeHighlighters>()
    @Transient
    private val lock = Any()
    // Maps the node id text joined with a column name to a generated id, so asking again for the
    // same pair returns the same id.
    @Transient
    private val _usedColumnsId: MutableMap<String, String> = HashMap(DEFAULT_BIG_COLLECTION_SIZE)

    // Returns a copy taken under the lock, so callers can iterate over it while other threads add
    // nodes.
    internal val errors: Map<NodeId, NodeHighlighters>
        get() = synchronized(lock) { _errors.toMap() }

    // Exposes the live mutable map as a read-only view, not a copy.
    val resolveTable: Map<PathIdentity, ResolveContext>
        get() = mutableResolveTable

    // Must run before addNode, which needs flowSettings. Any optional argument left out resets its
    // property to the default and overwrites any earlier value.
    fun setup(
        functionDeclarationProvider: FunctionDeclarationProvider,
        flowSettings: FlowSettings,
        databaseMetaFetcher: DatabaseMetaFetcher,
        enrichmentCompiler: EnrichmentCompiler,
        flowConnection: FlowConnection? = null,
        nodes: Map<NodeId, Node> = emptyMap(),
        cyclicDependencies: Map<NodeId, Set<NodeId>> = emptyMap(),
        subflowGraphDeclarationSource: (FlowId) -> GraphDeclaration? = { null }
    ) {
        this.functionDeclarationProvider = functionDeclarationProvider
        this.cyclicDependencies = cyclicDependencies
        this.flowSettings = flowSettings
        this.databaseMetaFetcher = databaseMetaFetcher
        this.enrichmentCompiler = enrichmentCompiler
        this.flowConnection = flowConnection
        this.nodes = nodes
        this.subflowGraphDeclarationSource = subflowGraphDeclarationSource
    }

    // Includes each node whose highlighters report errors, and lists all of that node's
    // highlighters as strings, not only the errors.
    fun errorsDisplayed(): List<Pair<NodeId, List<String>>> {
        return errors
            .filterValues { it.hasErrors() }
            .map { (nodeId, highlighters) -> nodeId to highlighters.allHighlighters.map { it.toString() }.toList() }
    }

    // Uses the same rendering as errorsDisplayed, so a node with both errors and warnings appears
    // in both lists.
    fun warningDisplayed(): List<Pair<NodeId, List<String>>> {
        return errors
            .filterValues { it.hasWarnings() }
            .map { (nodeId, highlighters) -> nodeId to highlighters.allHighlighters.map { it.toString() }.toList() }
    }

    // The highlighter container is registered before init runs. If init throws, the node keeps an
    // errors entry but no compiled node.
    fun <TNode : Node, TDeclared : CompiledNode> addNode(node: TNode, init: DeclaredNodeBuilder<TNode>.() -> TDeclared): TDeclared {
        val nodeId = node.id
        val nodeHighlightersContainer = NodeHighlighters()
        synchronized(lock) { _errors[nodeId] = nodeHighlightersContainer }

        return synchronized(lock) {
            // The snapshot is built under the lock, so the third node added sees exactly the first
            // two.
            val resolveContext = createFlowResolveContext()

            val introspectionDescriptor = node.introspectionDescriptor
            val builder = DeclaredNodeBuilder(
                functionDeclarationProvider = functionDeclarationProvider,
                node = node,
                nodeHighlighters = nodeHighlightersContainer,
                commitContext = this,
                currentResolveContext = resolveContext,
            ).apply {
                applyScope(introspectionDescriptor.name)
                applyScope(introspectionDescriptor.x)
                applyScope(introspectionDescriptor.y)
                applyScope(introspectionDescriptor.groupNodeId)
            }

            val declaredNode = init(builder)

            // The node is stored before its context is registered, so the next
            // createFlowResolveContext includes it.
            _compiledNodes[nodeId] = declaredNode
            addNodeProperty(nodeId.path, resolveContext.nodeResolveContext(declaredNode))
            declaredNode
        }
    }

    private fun createFlowResolveContext(): FlowResolveContext {
        val currentNodes = _compiledNodes.toMap()
        // Throws IllegalArgumentException when setup has not been called.
        val flowSettings = requireNotNull(flowSettings) {
            "Flow settings are not initialized. Please call setup(...) before adding nodes."
        }

        return FlowResolveContext(
            currentNodes = currentNodes,
            functionDeclarationProvider = functionDeclarationProvider,
            flowSettings = flowSettings,
            flowConnection = this.flowConnection
        )
    }

    // The resolve table is not cleared, so path entries stay until a later node with the same path
    // overwrites them.
    fun clear() {
        synchronized(lock) {
            _compiledNodes.clear()
            _errors.clear()
            _usedColumnsId.clear()
        }
    }

    // Replaces any compiled node with the same id, without touching highlighters or the resolve
    // table; later nodes see it in their snapshot.
    fun setErrorNode(declaredNode: DeclaredErrorNode) {
        synchronized(lock) {
            _compiledNodes[declaredNode.id] = declaredNode
        }
    }

    fun addNodeProperty(path: PathIdentity, resolveContext: ResolveContext) {
        mutableResolveTable[path] = resolveContext
    }

    fun hasErrors(): Boolean {
        return synchronized(lock) {
            errors.values.any { it.hasErrors() }
        }
    }

    // Searches depth-first in dependsOn order and returns the first database source found. A
    // non-database source ends its branch with null, and ids missing from nodes are skipped.
    fun getFirstSourceNode(node: Node): SourceNode? {
        return when (node) {
            is SourceNode -> if (node.connection.isDatabase()) node else null
            else -> {
                node.dependsOn()
                    .asSequence()
                    .mapNotNull { nodes[it] }
                    .mapNotNull { getFirstSourceNode(it) }
                    .firstOrNull()
            }
        }
    }

    // A blank name gets a fresh id on every call and is never cached. Otherwise, for example, node
    // id "n1" with column "price" gives the key "n1price", and its id is generated from that seed
    // once and then reused.
    fun generateOrGetExistingColumnId(nodeId: NodeId, columnName: String): String {
        if (columnName.isBlank()) {
            return idGenerator.generateId()
        }

        val key = nodeId.id + columnName
        return _usedColumnsId.getOrPut(key) { idGenerator.generateIdBySeed(key) }
    }

    fun generateColumnId(): String {
        return idGenerator.generateId()
    }

    // Prefers the id of an existing compiled field with this name, wrapped by useExistingId;
    // otherwise it falls back to the per-node cached id. A blank name throws
    // IllegalStateException.
    fun getColumnId(resolveContext: ResolveContext, columnName: String, nodeId: NodeId): String {
        if (columnName.isBlank()) {
            error("Column name should not be blank while generate column ID")
        }

        // if we have an existing field, reuse its id
        return resolveContext.getCompiledField(columnName)?.id
            ?.let { CompiledField.useExistingId(it) }
            ?: generateOrGetExistingColumnId(nodeId, columnName)
    }

    // DEFAULT_BIG_COLLECTION_SIZE is the initial capacity of the resolve table and the column id
    // map.
    companion object {
        @Transient
        private val DEFAULT_BIG_COLLECTION_SIZE = 512
    }
}
