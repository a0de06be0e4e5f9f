/*
 * Marks DSL builder types so Kotlin forbids implicit use of an outer marked receiver inside a
 * nested one.
 */
package ai.garrovio.graph.declared.commit

@DslMarker
public annotation class DeclaredNodeMaker
