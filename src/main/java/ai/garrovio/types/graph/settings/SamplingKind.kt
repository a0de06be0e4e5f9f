package ai.garrovio.types.graph.settings

/** Which rows make up a sample of a table. */
enum class SamplingKind { FirstRows, RandomRows }
