/*
 * A DSL marker for builders. Inside nested builder blocks, members of an outer marked builder
 * cannot be called implicitly and must be qualified.
 */
package ai.garrovio.core.graph.introspection.builder

@DslMarker
annotation class ElementBuilderMarker
