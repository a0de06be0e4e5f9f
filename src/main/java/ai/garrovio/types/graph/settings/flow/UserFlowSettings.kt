/*
 * Optional per-user overrides of the date-time and sampling settings, each null when unset.
 */
package ai.garrovio.types.graph.settings.flow

import ai.garrovio.types.graph.settings.DateTimeSettings
import ai.garrovio.types.graph.settings.SampleSettings
import kotlinx.serialization.Serializable

/** Settings the user chose; a null one falls back to the default. */
@Serializable
data class UserFlowSettings(
    val dateTime: DateTimeSettings? = null,
    val sampling: SampleSettings? = null,
) {
    companion object {
        /**
         * No overrides: every setting falls back to its default.
         */
        val empty = UserFlowSettings()
    }
}
