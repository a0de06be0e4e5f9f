package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.utils.InitialCreatedOptions

/**
 * Interface for node lifecycle hooks and event handling.
 *
 * HookableNode provides interception points for initialization, connection,
 * and state changes during graph transactions.
 */
interface HookableNode {

    /**
     * Creates the initial state for this node.
     *
     * @param transaction The current graph transaction
     * @param compiledGraph The compiled graph context
     * @param initialCreatedOptions Options provided during node creation
     * @param elementFactory Factory for creating elements
     * @return The initiated node
     */
    fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): Node

    /**
     * Called after this node is connected to other nodes in the graph.
     *
     * @param transaction The current graph transaction
     * @param compiledGraph The compiled graph context
     * @param connectBundle Information about the connection, empty by default
     * @return The node after connection processing
     */
    fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle = ConnectBundle.empty,
    ): Node

    /**
     * Called when the node's state has changed.
     *
     * @param transaction The current graph transaction
     * @param compiledGraph The compiled graph context
     * @param afterChangeBundle Information about what changed in the update
     * @return The node after change processing
     */
    fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): Node
}
