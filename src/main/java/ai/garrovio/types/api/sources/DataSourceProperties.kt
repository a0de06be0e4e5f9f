package ai.garrovio.types.api.sources

/** How to read a file data source. Serialized polymorphically. */
interface DataSourceProperties
