/*
 * Copies every field of an existing compiled graph and adds one query: whether a node exists and
 * is declared with a connection to the given connector. A missing node, or one whose declaration
 * has no connection, yields false.
 */
package ai.garrovio.graph.declared

import ai.garrovio.graph.nodes.base.NodeWithConnection
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.NodeId

class CompiledGraphJs(compiledGraph: CompiledGraphImpl) : CompiledGraphImpl(
    nodes = compiledGraph.nodes,
    highlighters = compiledGraph.highlighters,
    resolveTable = compiledGraph.resolveTable,
    flowSettings = compiledGraph.flowSettings,
    epoch = compiledGraph.epoch
) {
    fun externalConnectorNodeExists(connectorId: ConnectorId, nodeId: NodeId): Boolean {
        val node = nodeByIdOrNull(nodeId)

        val declaration = node
            ?.declaration
            ?: return false

        if (declaration !is NodeWithConnection) {
            return false
        }

        return declaration.connection.connectorId == connectorId
    }
}
