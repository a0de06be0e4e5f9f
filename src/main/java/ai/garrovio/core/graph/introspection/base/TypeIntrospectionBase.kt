/*
 * Shared base of the nested-type descriptors. It adds a cached name lookup over properties.
 */
package ai.garrovio.core.graph.introspection.base

import ai.garrovio.core.graph.introspection.builder.BuilderFactory
import ai.garrovio.core.graph.introspection.builder.ElementBuilder

/** Introspection of a nested (non-node) type: its default value, properties and builder. */
abstract class TypeIntrospectionBase<T> : IntrospectionProvidesProperties<T>, BuilderFactory<ElementBuilder<T>, T> {
    /**
     * Lazy, because properties is initialized only in the subclass, after this base class has been
     * constructed. The map is built on first lookup and then kept.
     */
    override val propertiesMap: Map<String, PropertyIntrospection<T, *>> by lazy { properties.associateBy { it.propertyName } }
}
