/*
 * Backs a PropertiesBag with a map; the vararg constructor turns pairs into that map, and a later
 * duplicate key wins.
 */
package ai.garrovio.core.graph.introspection.property

data class PropertiesBagMap(override val values: Map<Property, Any?>) : PropertiesBag {
    constructor(vararg pairs: Pair<Property, Any?>) : this(pairs.toMap())
}
