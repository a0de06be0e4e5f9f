package ai.garrovio.types.graph

import kotlinx.serialization.Serializable

/** Palette of chart series colors, in the order they are given to new series. */
@Serializable
enum class ChartColor { C1, C2, C3, C4, C5, C6, C7, C8 }
