/*
 * FlowSettings with both settings given outright and returned as they are, so nothing falls back
 * to defaults; it hashes like any FlowSettings with equal values.
 */
package ai.garrovio.types.graph.settings.flow

import ai.garrovio.types.graph.settings.DateTimeSettings
import ai.garrovio.types.graph.settings.SampleSettings
import kotlinx.serialization.Serializable

/** Settings fixed for one flow (e.g. as a job ran it), independent of later default changes. */
@Serializable
data class ExactFlowSettings(
    val dateTime: DateTimeSettings,
    val sampling: SampleSettings,
) : FlowSettings {
    override fun dateTime() = dateTime

    override fun sample() = sampling
}
