/*
 * Holds a connection id with optional catalog and schema names; the companion create builds the
 * same value as the constructor, with both names defaulting to null.
 */
package ai.garrovio.graph.utils

data class SourceConnectionParams(
    val connectionId: String,
    val catalogName: String? = null,
    val schemaName: String? = null,
) {
    companion object {
        fun create(
            connectionId: String,
            catalogName: String? = null,
            schemaName: String? = null
        ): SourceConnectionParams {
            return SourceConnectionParams(
                connectionId = connectionId,
                catalogName = catalogName,
                schemaName = schemaName
            )
        }
    }
}
