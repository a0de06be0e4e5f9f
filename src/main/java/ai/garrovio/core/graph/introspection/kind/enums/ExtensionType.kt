package ai.garrovio.core.graph.introspection.kind.enums

import ai.garrovio.types.api.sources.DataSourceType

/** File format of a local destination. */
enum class ExtensionType {
    CSV, XLSX, EMPTY;

    companion object {
        val default = CSV

        fun createFromDataSourceType(dataSourceType: DataSourceType): ExtensionType = when (dataSourceType) {
            DataSourceType.Csv -> CSV
            DataSourceType.Xls -> XLSX
            DataSourceType.Empty -> EMPTY
        }
    }
}
