/*
 * Implemented by descriptors so that a builder can be created from any value they describe.
 */
package ai.garrovio.core.graph.introspection.builder

/** An introspection that makes builders for its values. */
interface BuilderFactory<out B : Builder<T>, T> {
    fun createBuilder(value: T): B
}
