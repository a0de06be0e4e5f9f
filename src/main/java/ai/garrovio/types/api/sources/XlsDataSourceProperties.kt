package ai.garrovio.types.api.sources

import kotlinx.serialization.Serializable

/** [sheetName] null reads the first sheet. */
@Serializable
data class XlsDataSourceProperties(val sheetName: String? = null, val hasHeader: Boolean = true) : DataSourceProperties
