/*
 * Pairs a connector id with its ConnectorType and answers every kind question from the type alone;
 * the id is never consulted. The companion holds the no-connector connection and the local-file
 * connection.
 */
package ai.garrovio.types.connectors

import ai.garrovio.types.identifiers.ConnectorId
import kotlinx.serialization.Serializable

/** A connector chosen by a source or destination node, with the kind of system it reaches. */
@Serializable
data class Connection(val connectorId: ConnectorId, val connectionType: ConnectorType) {
    /**
     * Same value as connectionType, under a shorter name.
     */
    val type: ConnectorType get() = connectionType

    val isEmpty: Boolean get() = connectionType == ConnectorType.Empty
    val isLocalFile: Boolean get() = connectionType == ConnectorType.LocalFile
    val isDataset: Boolean get() = connectionType == ConnectorType.Dataset
    /**
     * Local files and datasets both count as files.
     */
    val isFile: Boolean get() = isLocalFile || isDataset

    /**
     * The JVM getter is renamed so that it does not clash with the isDatabase() function below.
     */
    @get:JvmName("isDatabaseConnection")
    val isDatabase: Boolean get() = connectionType.isDatabase

    fun isDatabase(): Boolean = isDatabase

    /** Whether tables are addressed as catalog.schema.table (schema.table otherwise). */
    fun requiresCatalog(): Boolean = connectionType == ConnectorType.Snowflake

    companion object {
        /** No connector chosen yet. */
        val empty = Connection(ConnectorId.empty, ConnectorType.Empty)

        val localFileConnection = Connection(ConnectorId.localFileConnectorId, ConnectorType.LocalFile)
    }
}
