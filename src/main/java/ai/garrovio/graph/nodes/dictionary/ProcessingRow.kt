package ai.garrovio.graph.nodes.dictionary

/**
 * Represents a processing row with its index
 */
data class ProcessingRow(
    val index: Int,
    val values: List<Any?>
)
