/*
 * Mutable pairing of fixed defaults with user settings that can be replaced.
 */
package ai.garrovio.types.graph.settings.flow

/** Holds the installation defaults and the user's settings, and gives the settings in effect. */
class FlowSettingsManager(val defaults: DefaultFlowSettings, var user: UserFlowSettings) {
    /**
     * Builds a new snapshot on each read, so it reflects whatever user holds at that moment.
     */
    val flowSettings: FlowSettings get() = FlowSettingsImpl(defaults, user)
}
