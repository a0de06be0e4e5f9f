/*
 * Each kind of connected system, flagged by whether it is a database.
 */
package ai.garrovio.types.connectors

import kotlinx.serialization.Serializable

/** Kind of system a connection reaches. */
@Serializable
enum class ConnectorType(val isDatabase: Boolean) {
    LocalFile(false), Dataset(false), PostgreSQL(true), Snowflake(true), Empty(false)
}
