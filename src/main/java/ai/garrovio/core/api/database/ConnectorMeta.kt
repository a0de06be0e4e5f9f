package ai.garrovio.core.api.database

import ai.garrovio.types.connectors.ConnectorType
import ai.garrovio.types.connectors.TestConnectionMeta
import ai.garrovio.types.identifiers.ConnectorId

/**
 * What is known of a database connector: its kind, its default catalog and schema, and the
 * parameters it connects with (null when not known).
 */
data class ConnectorMeta(
    val connectorId: ConnectorId,
    val type: ConnectorType,
    val dbName: String? = null,
    val schemaName: String? = null,
    val connectionMeta: TestConnectionMeta? = null,
) {
    /**
     * True when both connectors reach the same system with the same parameters, so one flow may
     * read through one and write through the other.
     */
    fun compareByConnection(other: ConnectorMeta): Boolean =
        type == other.type && connectionMeta == other.connectionMeta
}
