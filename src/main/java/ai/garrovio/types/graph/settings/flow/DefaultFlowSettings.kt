/*
 * Installation-wide date-time and sampling settings, each taking its own class defaults.
 */
package ai.garrovio.types.graph.settings.flow

import ai.garrovio.types.graph.settings.DateTimeSettings
import ai.garrovio.types.graph.settings.SampleSettings
import kotlinx.serialization.Serializable

/** Settings of the installation, used where the user set nothing. */
@Serializable
data class DefaultFlowSettings(
    val dateTime: DateTimeSettings = DateTimeSettings(),
    val sampling: SampleSettings = SampleSettings(),
) {
    companion object {
        /**
         * All-defaults instance: UTC zone and the default sample settings.
         */
        val empty = DefaultFlowSettings()
    }
}
