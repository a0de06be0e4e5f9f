package ai.garrovio.types.identifiers

import ai.garrovio.types.connectors.Connection
import kotlinx.serialization.Serializable

/** The database connection a flow runs on and the kind of node that set it. */
@Serializable
data class FlowConnection(val connection: Connection, val definedBy: ConnectionSource)
