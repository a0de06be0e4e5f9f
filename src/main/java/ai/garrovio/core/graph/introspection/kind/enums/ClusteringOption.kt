package ai.garrovio.core.graph.introspection.kind.enums

/** How a standardize node groups similar values: by hand, or by Damerau-Levenshtein distance. */
enum class ClusteringOption : HashedKind { Manual, DamerauLevenshtein }
