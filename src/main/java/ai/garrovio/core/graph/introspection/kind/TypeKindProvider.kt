/*
 * The kind reported by introspected values, Type for nested types and Node for nodes.
 */
package ai.garrovio.core.graph.introspection.kind

/** A value that tells which kind of introspected element it is. */
interface TypeKindProvider {
    val typeKind: TypeKindEnum
}
