package ai.garrovio.types.connectors

import ai.garrovio.types.identifiers.ConnectorId
import kotlinx.serialization.Serializable

/** What to fetch from a database connector: its catalogs, a catalog's schemas, a schema's tables, or a table. */
@Serializable
data class ConnectorMetaRequest(
    val connectorId: ConnectorId,
    val catalogName: String? = null,
    val schemaName: String? = null,
    val targetName: String? = null,
    val materializationKind: String? = null,
)
