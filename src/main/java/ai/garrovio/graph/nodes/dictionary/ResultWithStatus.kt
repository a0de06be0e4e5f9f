/*
 * Pairs a result value, which may be null, with a status string.
 */
package ai.garrovio.graph.nodes.dictionary

data class ResultWithStatus(
    val result: Any?,
    val status: String
)
