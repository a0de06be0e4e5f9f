/*
 * Names the two nest shapes, object or array, as hashed kinds.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class NestKind : HashedKind { Object, Array }
