package ai.garrovio.types.api.external

import kotlinx.serialization.Serializable

/** Only the row at [index]. */
@Serializable
data class SelectedRow(val index: Int) : UpdateMode
