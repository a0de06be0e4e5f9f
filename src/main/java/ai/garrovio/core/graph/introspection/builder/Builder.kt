/*
 * The building half of the builder pattern, where build produces an immutable result.
 */
package ai.garrovio.core.graph.introspection.builder

/** Builds a new immutable value from a base value and the changes made to the builder. */
interface Builder<out T> {
    fun build(): T
}
