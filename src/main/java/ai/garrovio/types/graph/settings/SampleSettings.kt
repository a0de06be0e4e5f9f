package ai.garrovio.types.graph.settings

import kotlinx.serialization.Serializable

/**
 * How samples of tables are taken: [sampleSize] rows chosen by [kind], cell text cut at
 * [limitColumnSize] characters; types are inferred from [nbSamplesTypes] values of at most
 * [maxNbCharsTypes] characters.
 */
@Serializable
data class SampleSettings(
    val kind: SamplingKind = SamplingKind.FirstRows,
    val sampleSize: Int = 1000,
    val limitColumnSize: Int = 1_048_576,
    val justifyMaxColumnWidth: Int = 0,
    val maxNbCharsTypes: Int = 20,
    val nbSamplesTypes: Int = 100,
)
