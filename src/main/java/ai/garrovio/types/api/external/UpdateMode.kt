package ai.garrovio.types.api.external

import kotlinx.serialization.Serializable

/** Which rows a run of a node with external calls (API, AI) processes. */
@Serializable
sealed interface UpdateMode
