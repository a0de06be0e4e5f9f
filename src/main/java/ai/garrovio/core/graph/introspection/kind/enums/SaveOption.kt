/*
 * Holds the save options; REWRITE is the only one.
 */
package ai.garrovio.core.graph.introspection.kind.enums

enum class SaveOption : HashedKind { REWRITE }
