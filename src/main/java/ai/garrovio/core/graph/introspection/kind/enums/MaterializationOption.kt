/*
 * How a destination writes its table: recreate it (the default) or append incrementally.
 */
package ai.garrovio.core.graph.introspection.kind.enums

/** Whether a destination recreates its table or appends new rows. */
enum class MaterializationOption : HashedKind {
    CREATE, INCREMENTAL_UPDATE;

    companion object {
        val default = CREATE
    }
}
