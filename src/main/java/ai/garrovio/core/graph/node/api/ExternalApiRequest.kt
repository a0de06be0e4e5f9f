package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.node.api.enums.ApiMethod
import kotlinx.serialization.Serializable

/**
 * One request ready to send: the URL and body with every placeholder already filled.
 */
@Serializable
data class ExternalApiRequest(
    val method: ApiMethod,
    val path: String,
    val body: String,
    val headers: List<ApiHeaderPair>,
    val auth: AuthorizationType,
)
