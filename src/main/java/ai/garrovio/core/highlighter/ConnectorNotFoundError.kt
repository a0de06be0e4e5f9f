package ai.garrovio.core.highlighter

import ai.garrovio.types.identifiers.ConnectorId

/**
 * Error for a connector id that has no matching connector.
 */
data class ConnectorNotFoundError(val connectorId: ConnectorId) : ErrorHighlighter("Connector $connectorId not found")
