/*
 * Effort levels of an AI request, with Medium as the default.
 */
package ai.garrovio.core.graph.introspection.kind.enums

/** Effort level of an AI request (search context size, reasoning effort). */
enum class IntensityMode : HashedKind {
    Low, Medium, High;

    companion object {
        val default = Medium
    }
}
