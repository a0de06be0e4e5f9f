/*
 * The decimal separator for numbers, entering node hashes by constant name.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class DecimalSeparator : HashedKind { PERIOD, COMMA }
