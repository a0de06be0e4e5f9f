/*
 * Chart types, entering node hashes by constant name.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class ChartType : HashedKind { Bar }
