package ai.garrovio.types.api.sources

import kotlinx.serialization.Serializable

/** A source with no file content yet. */
@Serializable
data object EmptyDataSourceProperties : DataSourceProperties
