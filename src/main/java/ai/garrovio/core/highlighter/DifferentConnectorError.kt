package ai.garrovio.core.highlighter

import ai.garrovio.types.identifiers.ConnectorId

/**
 * Error carrying both the new connector id and the one the flow already uses.
 */
data class DifferentConnectorError(val connectorId: ConnectorId, val existingConnectorId: ConnectorId) : ErrorHighlighter("Connector $connectorId differs from the connector $existingConnectorId already used by the flow")
