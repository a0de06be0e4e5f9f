package ai.garrovio.types.api.external

import kotlinx.serialization.Serializable

/** The node has not run yet. */
@Serializable
data object NeverRuns : UpdateMode
