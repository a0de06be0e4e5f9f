package ai.garrovio.types.api.external

import kotlinx.serialization.Serializable

/** The first row not computed yet after the last one updated. */
@Serializable
data object NextEmptyRow : UpdateMode
