package ai.garrovio.core.highlighter

import ai.garrovio.types.identifiers.ConnectorId

/**
 * Error that keeps the connector id; the message itself omits the id.
 */
data class ConnectionWasNotSelectedError(val connectorId: ConnectorId) : ErrorHighlighter("Connection was not selected")
