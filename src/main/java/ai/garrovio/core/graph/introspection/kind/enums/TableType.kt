/*
 * Tells a table from a view; TABLE is the default, and TableTypeIntrospection uses it.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class TableType : HashedKind {
    TABLE, VIEW;

    companion object {
        val default = TABLE
    }
}
