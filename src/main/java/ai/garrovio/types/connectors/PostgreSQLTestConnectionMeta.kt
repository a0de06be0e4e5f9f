/*
 * Host, database and credentials for testing a PostgreSQL connection; the port defaults to 5432.
 */
package ai.garrovio.types.connectors

import kotlinx.serialization.Serializable

@Serializable
data class PostgreSQLTestConnectionMeta(
    val host: String,
    val port: Int = 5432,
    val database: String,
    val user: String,
    val password: String,
) : TestConnectionMeta
