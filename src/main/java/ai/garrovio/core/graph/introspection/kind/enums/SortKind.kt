/*
 * Gives the two sort directions, ascending and descending, as hashed kinds.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class SortKind : HashedKind { ASC, DESC }
