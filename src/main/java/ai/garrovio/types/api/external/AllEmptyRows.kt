package ai.garrovio.types.api.external

import kotlinx.serialization.Serializable

/** All rows not computed yet. */
@Serializable
data object AllEmptyRows : UpdateMode
