/*
 * Exposes a node's connection and optional connector meta request, deriving emptiness and the
 * source kind from the connection.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorMetaRequest

interface NodeWithConnection: BaseNode {
    val connection: Connection

    val connectorMetaRequest: ConnectorMetaRequest?

    val isEmpty: Boolean
        get() = connection.isEmpty

    val isLocalFile: Boolean
        get() = connection.isLocalFile

    val isDataset: Boolean
        get() = connection.isDataset

    /**
     * Local files and datasets both count as files, while databases are reported separately.
     */
    val isFile: Boolean
        get() = isLocalFile || isDataset

    val isDatabase: Boolean
        get() = connection.isDatabase
}
