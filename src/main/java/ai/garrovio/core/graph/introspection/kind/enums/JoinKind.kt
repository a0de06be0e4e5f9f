/*
 * Join types of a join node, entering node hashes by constant name.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class JoinKind : HashedKind { LEFT, CROSS }
