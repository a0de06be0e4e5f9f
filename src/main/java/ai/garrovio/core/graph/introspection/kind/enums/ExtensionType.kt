/*
 * A local destination's file format, mapped one to one onto the data source type its files are
 * read back as.
 */
package ai.garrovio.core.graph.introspection.kind.enums

import ai.garrovio.types.api.sources.DataSourceType

/** File format of a local destination, with the data source type its files are read back as. */
enum class ExtensionType(val dataSourceType: DataSourceType) : HashedKind {
    CSV(DataSourceType.Csv), XLSX(DataSourceType.Xls), EMPTY(DataSourceType.Empty);

    companion object {
        val default = CSV

        /**
         * Returns the first entry with that source type. A source type that no entry maps to makes
         * first throw NoSuchElementException.
         */
        fun createFromDataSourceType(dataSourceType: DataSourceType): ExtensionType =
            entries.first { it.dataSourceType == dataSourceType }
    }
}
