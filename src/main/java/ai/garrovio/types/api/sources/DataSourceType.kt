package ai.garrovio.types.api.sources

import kotlinx.serialization.Serializable

/** Format of a file data source. */
@Serializable
enum class DataSourceType { Csv, Xls, Empty }
