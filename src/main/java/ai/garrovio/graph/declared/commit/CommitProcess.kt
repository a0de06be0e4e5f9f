/*
 * Turns a map of nodes into a CompiledGraphImpl. Each node's dependsOn list becomes an edge from
 * the dependency to the dependent node, and the graph is then sorted topologically. The cycle
 * predecessors, the first usable database connection and the nodes by id are stored in the shared
 * CommitContext. Each CompilableNode is then compiled in sorted order; a node that throws is
 * replaced by a DeclaredErrorNode, and compilation of the remaining nodes continues. The errors
 * and resolve table collected in the CommitContext become part of the returned graph.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.core.api.database.DatabaseMetaFetcher
import ai.garrovio.core.graph.algorithms.IDirectedGraph
import ai.garrovio.core.graph.algorithms.topologicalSortAndCycleCheck
import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import ai.garrovio.core.graph.introspection.base.IntrospectionTypeKindProvider
import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.highlighter.HighlighterContainer
import ai.garrovio.enrichment.EnrichmentCompiler
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.declared.CompiledGraphImpl
import ai.garrovio.graph.declared.nodes.DeclaredErrorNode
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.graph.nodes.MaterializedNode
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.graph.nodes.base.CompilableNode
import ai.garrovio.graph.nodes.base.NodeWithConnection
import ai.garrovio.graph.nodes.base.UpdatableCompilableNode
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.ConnectionSource
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.FlowConnection
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

/**
 * The logger is created from a fixed name, so the messages from every function below share one
 * logging category.
 */
private val compilerLogger: KLogger = KotlinLogging.logger("ai.garrovio.graph.declared.commit.GraphDeclaration.compile")

/**
 * The default updateNode returns the node unchanged. The epoch is passed straight through to the
 * result, and the errors come from whatever the CommitContext collected during compilation.
 */
fun compileGraph(
    functionDeclarationProvider: FunctionDeclarationProvider,
    flowSettings: FlowSettings,
    databaseMetaFetcher: DatabaseMetaFetcher,
    enrichmentCompiler: EnrichmentCompiler,
    nodes: Map<NodeId, Node>,
    epoch: Int,
    commitContext: CommitContext = CommitContext(),
    subflowGraphDeclarationSource: (FlowId) -> GraphDeclaration?,
    updateNode: (UpdatableCompilableNode, List<CompiledNode>) -> CompilableNode = { n, _ -> n },
): CompiledGraphImpl {
    compilerLogger.debug { "Start graph compilation" }
    val graph = buildDirectedGraph(nodes)

    val declaredNodes: Map<NodeId, CompiledNode> = if (graph.nodes.isNotEmpty()) {
        compilerLogger.debug { "Graph has nodes, compile it" }
        compileNodesToDeclared(
            graph,
            databaseMetaFetcher,
            functionDeclarationProvider,
            enrichmentCompiler,
            flowSettings,
            updateNode,
            commitContext,
            subflowGraphDeclarationSource,
        )
    } else {
        compilerLogger.debug { "Graph has not any nodes" }
        // An empty graph still configures the context with its four providers so that the result
        // can be built. No connection, nodes or cycle map are set, and clear is not called on this
        // path.
        commitContext.setup(functionDeclarationProvider, flowSettings, databaseMetaFetcher, enrichmentCompiler)
        emptyMap()
    }

    return CompiledGraphImpl(
        declaredNodes,
        HighlighterContainer(commitContext.errors),
        commitContext.resolveTable,
        flowSettings,
        epoch
    )
}

/**
 * MaterializedNode maps to the same DestinationNode source as DestinationNode. Any other subtype
 * throws an IllegalStateException through error().
 */
fun NodeWithConnection.toConnectionSource(): ConnectionSource = when (this) {
    is SourceNode -> ConnectionSource.SourceNode
    is DestinationNode -> ConnectionSource.DestinationNode
    is MaterializedNode -> ConnectionSource.DestinationNode
    else -> error("Can't get ConnectionSource from node '${this::class.simpleName}'")
}

private fun getFlowConnection(
    node: NodeWithConnection, existingConnectorsId: Set<ConnectorId>
): FlowConnection? {
    // Returns a connection only if it is a database connection whose connector id the fetcher
    // reports. Otherwise it returns null, which lets the caller move on to the next node.
    return if (node.connection.isDatabase && existingConnectorsId.contains(node.connection.connectorId)) {
        FlowConnection(node.connection, node.toConnectionSource())
    } else null
}

private fun compileNodesToDeclared(
    graph: IDirectedGraph<Node>,
    databaseMetaFetcher: DatabaseMetaFetcher,
    functionDeclarationProvider: FunctionDeclarationProvider,
    enrichmentCompiler: EnrichmentCompiler,
    flowSettings: FlowSettings,
    updateNode: (UpdatableCompilableNode, List<CompiledNode>) -> CompilableNode,
    commitContext: CommitContext,
    subflowGraphDeclarationSource: (FlowId) -> GraphDeclaration?,
): HashMap<NodeId, CompiledNode> {

    // The returned nodes are in topological order, and the context is already set up and cleared,
    // so compilation can start.
    val nodes = initCommitContext(
        graph,
        databaseMetaFetcher,
        commitContext,
        functionDeclarationProvider,
        enrichmentCompiler,
        flowSettings,
        subflowGraphDeclarationSource,
    )

    val nodesSize = graph.nodes.size
    val result = HashMap<NodeId, CompiledNode>(nodesSize)
    val declaredNodeList = ArrayList<CompiledNode>(nodesSize)

    val warnThreshold = 1.seconds
    val mark = TimeSource.Monotonic.markNow()

    // Order matters here. declaredNodeList grows as each node compiles, so updateNode only sees
    // nodes that come earlier in sorted order, which are a node's dependencies wherever there is
    // no cycle. Nodes that are not CompilableNode are skipped and left out of the result.
    nodes.apply {
        filterIsInstance<CompilableNode>()
            .forEach { node ->
                val declaredNode = compileNode(node, declaredNodeList, updateNode, commitContext)
                declaredNodeList.add(declaredNode)
                result[declaredNode.id] = declaredNode
            }
    }
    val passed = mark.elapsedNow()
    // Exceeding the one-second threshold for the whole graph only logs a warning; it does not stop
    // or fail compilation.
    if (passed > warnThreshold) {
        compilerLogger.warn { "Compile graph nodes took: $passed" }
    }

    return result
}

private fun compileNode(
    node: CompilableNode,
    declaredNodeList: List<CompiledNode>,
    updateNode: (UpdatableCompilableNode, List<CompiledNode>) -> CompilableNode,
    commitContext: CommitContext
): CompiledNode {
    return try {
        val warnThreshold = 100.milliseconds
        val mark = TimeSource.Monotonic.markNow()
        // Only updatable nodes go through the callback, and they receive the list of nodes
        // compiled so far.
        val updatedNode = if (node is UpdatableCompilableNode) {
            updateNode(node, declaredNodeList)
        } else node
        val declaredNode = updatedNode.compile(commitContext)
        val passed = mark.elapsedNow()
        if (passed > warnThreshold) {
            compilerLogger.warn { "${node.logName()} compilation took: $passed" }
        }
        // The resolve table is only verified when debug logging is enabled
        compilerLogger.debug {
            // This check runs inside the debug lambda, so an IllegalArgumentException it throws
            // reaches the catch below. A node that compiled successfully is then turned into an
            // error node.
            checkResolveTable(
                declaredNode.id.path,
                declaredNode.declaration,
                commitContext.resolveTable,
                node.introspectionDescriptor
            )
        }
        declaredNode
    } catch (t: Throwable) {
        compilerLogger.debug { t.stackTraceToString() }
        compilerLogger.error(t) { "Error compiling node ${node.logName()}: ${t.message}" }
        val errorNode = DeclaredErrorNode(node)
        commitContext.setErrorNode(errorNode)
        errorNode
    }
}

private fun initCommitContext(
    graph: IDirectedGraph<Node>,
    databaseMetaFetcher: DatabaseMetaFetcher,
    commitContext: CommitContext,
    functionDeclarationProvider: FunctionDeclarationProvider,
    enrichmentCompiler: EnrichmentCompiler,
    flowSettings: FlowSettings,
    subflowGraphDeclarationSource: (FlowId) -> GraphDeclaration?,
): Iterable<Node> {
    // sorted gives the node order, and cycles lists each detected cycle as an ordered list of
    // nodes.
    val sortedGraph = graph.topologicalSortAndCycleCheck()
    val nodes = sortedGraph.sorted
    val cyclicDependencies = mutableMapOf<NodeId, MutableSet<NodeId>>()

    val warnThreshold = 100.milliseconds
    val mark = TimeSource.Monotonic.markNow()
    // Every node of a cycle depends on its predecessor in that cycle
    sortedGraph.cycles.forEach { cycle ->
        var prev = cycle.last().id
        // For example, the cycle [A, B, C] starts with prev = C. This gives A→C, B→A and C→B. A
        // node that lies in several cycles collects one predecessor from each of them.
        cycle.forEach { v ->
            cyclicDependencies.getOrPut(v.id) { HashSet() }.add(prev)
            prev = v.id
        }
    }

    val passed = mark.elapsedNow()
    if (passed > warnThreshold) {
        compilerLogger.warn { "Cyclic dependencies were checked in: $passed" }
    }

    // The first qualifying node in sorted order supplies the connection for the whole graph, and
    // if no node qualifies the connection is null.
    val connection = nodes
        .filterIsInstance<NodeWithConnection>()
        .firstNotNullOfOrNull { node ->
            getFlowConnection(node, databaseMetaFetcher.connectorsId)
        }
    val nodesById = nodes.associateBy { it.id }
    commitContext.setup(
        functionDeclarationProvider,
        flowSettings,
        databaseMetaFetcher,
        enrichmentCompiler,
        connection,
        nodesById,
        cyclicDependencies,
        subflowGraphDeclarationSource,
    )
    // clear is called only after setup, on the context that setup has just configured.
    commitContext.clear()
    return nodes
}

private fun checkResolveTable(
    path: PathIdentity,
    node: TypeKindProvider,
    resolveTable: Map<PathIdentity, ResolveContext>,
    introspectionDescriptor: IntrospectionTypeKindProvider<*>
) {
    // A path with a single element is exempt from this check. Any deeper path must already be
    // present in the resolve table, or this throws.
    if (path.path.size != 1 && !resolveTable.containsKey(path)) {
        throw IllegalArgumentException("Commit error, property is missed in resolveContext: $path")
    }
    // There are two passes. The first pass checks that every property providing context exists; on
    // the first one that is missing it logs an error and returns without recursing. The second
    // pass recurses into those properties. For example, a list property x on path p with two
    // non-null elements is checked at p.x[0] and p.x[1].
    if (introspectionDescriptor is IntrospectionProvidesProperties) {
        val providesProperties = introspectionDescriptor.properties
        providesProperties
            .map { path.appendProperty(it.identity) to it }
            .filter { it.second.providesContext }
            .forEach { (newPath, _) ->
                if (!resolveTable.containsKey(newPath)) {
                    compilerLogger.error { "Commit error, property is missed in resolveContext: $newPath" }
                    return
                }
            }
        providesProperties
            .map { path.appendProperty(it.identity) to it }
            .filter { it.second.providesContext }
            .forEach { (newPath, prop) ->
                val propertyType = prop.propertyType
                when (propertyType) {
                    is ListTypeIntrospection<*> -> {
                        // Null elements are removed before indexing, so the index counts only the
                        // non-null elements.
                        val value = prop.getValue(node) as List<TypeKindProvider?>
                        value.filterNotNull()
                            .forEachIndexed { index, el ->
                                checkResolveTable(newPath.appendListIndex(index), el, resolveTable, propertyType.elementType)
                            }
                    }

                    is TypeIntrospectionBase<*> -> {
                        // For a single nested value, the recursive call uses the property's own
                        // type introspection as the descriptor.
                        val value = prop.getValue(node) as TypeKindProvider
                        checkResolveTable(newPath, value, resolveTable, prop.propertyType)
                    }

                    else -> Unit
                }
            }
    }
}

/**
 * Edges point from a dependency to its dependents. For example, if B dependsOn A, then outgoing[A]
 * = [B]. Empty ids are skipped, and ids that are not in the map are logged at info level and
 * dropped.
 */
private fun buildDirectedGraph(nodes: Map<NodeId, Node>): IDirectedGraph<Node> {
    val allNodes = nodes.values
    val outgoing = HashMap<Node, MutableList<Node>>()
    for (node in allNodes) {
        node.dependsOn()
            .filter { it.isNotEmpty() }
            .forEach { incomingId ->
                val incoming = nodes[incomingId]
                if (incoming != null) {
                    outgoing.getOrPut(incoming) { ArrayList() }.add(node)
                } else {
                    compilerLogger.info {
                        "$node depends on non-existing node $incomingId"
                    }
                }
            }
    }

    // A node with no dependents gets an empty list. All nodes are passed in, so isolated nodes
    // still appear in the graph.
    return DirectedVirtualGraph(allNodes) { node ->
        outgoing[node] ?: emptyList()
    }
}
