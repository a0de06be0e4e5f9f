/*
 * Introspection of a structured value whose properties are listed in declaration order and can be
 * looked up by name.
 */
package ai.garrovio.core.graph.introspection.base

/** Introspection of a structured value: its properties, in declaration order. */
interface IntrospectionProvidesProperties<T> : IntrospectionTypeKindProvider<T> {
    val properties: List<PropertyIntrospection<T, *>>
    /**
     * Recomputed on every access. When two properties share a name, associateBy keeps the last
     * one.
     */
    val propertiesMap: Map<String, PropertyIntrospection<T, *>> get() = properties.associateBy { it.propertyName }
}
