/*
 * FlowSettings resolved on every call from defaults and user choices, with each setting chosen
 * separately.
 */
package ai.garrovio.types.graph.settings.flow

import kotlinx.serialization.Serializable

/** The default settings with the user's settings laid over them. */
@Serializable
data class FlowSettingsImpl(
    val defaults: DefaultFlowSettings,
    val user: UserFlowSettings = UserFlowSettings.empty,
) : FlowSettings {
    /**
     * For example, a user with only sampling set still gets the default time zone.
     */
    override fun dateTime() = user.dateTime ?: defaults.dateTime

    override fun sample() = user.sampling ?: defaults.sampling

    companion object {
        val empty = FlowSettingsImpl(DefaultFlowSettings.empty)
    }
}
