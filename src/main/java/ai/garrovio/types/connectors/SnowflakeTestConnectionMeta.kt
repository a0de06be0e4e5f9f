/*
 * Account, warehouse, database and credentials for testing a Snowflake connection; the role is
 * optional.
 */
package ai.garrovio.types.connectors

import kotlinx.serialization.Serializable

@Serializable
data class SnowflakeTestConnectionMeta(
    val account: String,
    val warehouse: String,
    val database: String,
    val user: String,
    val password: String,
    val role: String? = null,
) : TestConnectionMeta
