/*
 * Operator combining conditions, entering node hashes by constant name.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class LogicOperation : HashedKind { AND, OR }
