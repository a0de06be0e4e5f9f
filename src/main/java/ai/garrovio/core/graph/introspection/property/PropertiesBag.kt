/*
 * Gives read access to a map of UI properties; implementers supply only values, and the default
 * get reads from it.
 */
package ai.garrovio.core.graph.introspection.property

/** Read-only UI properties; a missing key reads as null. */
interface PropertiesBag {
    val values: Map<Property, Any?>
    operator fun get(key: Property): Any? = values[key]
}
