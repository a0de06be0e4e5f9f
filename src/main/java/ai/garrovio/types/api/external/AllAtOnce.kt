package ai.garrovio.types.api.external

import kotlinx.serialization.Serializable

/** All rows. */
@Serializable
data object AllAtOnce : UpdateMode
