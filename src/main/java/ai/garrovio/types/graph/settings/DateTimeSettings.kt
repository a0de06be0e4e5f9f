package ai.garrovio.types.graph.settings

import kotlinx.serialization.Serializable

/** Time zone in which dates and times without a zone are read and shown. */
@Serializable
data class DateTimeSettings(val zoneId: String = "UTC")
