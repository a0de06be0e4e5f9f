/*
 * How a filter node treats rows, defaulting to passing all of them.
 */
package ai.garrovio.core.graph.introspection.kind.enums

/** Whether a filter node keeps only the matching rows or passes all rows. */
enum class FilterMode : HashedKind {
    KeepFiltered, DoNothing;

    companion object {
        val default = DoNothing
    }
}
