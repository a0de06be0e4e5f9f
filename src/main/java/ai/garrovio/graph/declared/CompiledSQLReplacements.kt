/*
 * Serializable record linking a node id and node system name to a map from system field names to
 * human names.
 */
package ai.garrovio.graph.declared

import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.Serializable

@Serializable
data class CompiledSQLReplacements(
    val nodeId: NodeId,
    val nodeSystemName: String,
    val systemFieldNamesToHuman: Map<String, String>,
)
