package ai.garrovio.core.graph.dataimage

import kotlinx.serialization.Serializable

/**
 * A textual CSV setting: a separator, quote or escape character, or a charset name.
 */
@Serializable
@JvmInline
value class CsvOption(val value: String)
