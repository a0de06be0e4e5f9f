/*
 * Exposes fixed settings as nested data classes, each built from its constructor defaults when the
 * object is first used. Nothing here reads files or the environment.
 */
package ai.garrovio.tools.config

/**
 * Settings read by the module, with their default values.
 */
object GarrovioConfig {
    val sampling = Sampling()
    val gpt = Gpt()

    /**
     * @property defaultSampleSize how many rows a sample holds when the flow settings give no size
     */
    data class Sampling(val defaultSampleSize: Int = 1000)

    /**
     * @property model the model an AI node requests when none is chosen
     */
    data class Gpt(val model: String = "gpt-4o-mini")
}
