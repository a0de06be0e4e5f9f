/*
 * Rebuilds immutable image and value types from an ElementBuilder's recorded changes, using Kotlin
 * reflection on the primary constructor.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import kotlin.reflect.full.primaryConstructor

/**
 * Builder of the data image types and the other nested value types without a builder of their own:
 * builds a new instance through the primary constructor, each argument read by name (changed or
 * base value). Objects are returned as they are.
 */
@ElementBuilderMarker
class DataImageBuilder<T : Any>(value: T, introspection: IntrospectionProvidesProperties<T>) :
    ElementBuilder<T>(value, introspection) {

    override fun build(): T {
        // A builder with no changes returns the very same instance.
        if (!hasChanges()) return baseElement
        // Types without a primary constructor come back unchanged.
        val constructor = baseElement::class.primaryConstructor ?: return baseElement
        // Every parameter is passed explicitly, so constructor defaults are never used and
        // getValue must supply each one.
        return constructor.callBy(constructor.parameters.associateWith { getValue(it.name!!) })
    }
}
