/*
 * Binds one reflected property to the introspection of its value type, together with flags and UI
 * properties. addField creates these, and the descriptors collect them in their properties lists.
 * ElementBuilder reads base values through getValue.
 */
package ai.garrovio.core.graph.introspection.base

import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.types.identifiers.pointers.PropertyPointer
import kotlin.reflect.KProperty1

/**
 * One property of an introspected type: how to read it, its type introspection and UI properties.
 * [providesContext]: the commit compiles it in its own scope (it has a resolve context);
 * [editable]: the user edits it (false for values the program fills in).
 */
class PropertyIntrospection<T, out V>(
    val property: KProperty1<T, V>,
    val propertyType: IntrospectionTypeKindProvider<V>,
    val providesContext: Boolean = true,
    val editable: Boolean = true,
    val uiProperties: PropertiesBag = PropertiesBagMap(),
) {
    val propertyName: String get() = property.name
    /**
     * Built once from the property name, while propertyName is read from the reflected property on
     * every access.
     */
    val identity: PropertyPointer = PropertyPointer(property.name)

    /**
     * The cast is unchecked and erased at run time. An element of the wrong type is only caught
     * when the property read itself fails.
     */
    @Suppress("UNCHECKED_CAST")
    fun getValue(element: Any?): V = property.get(element as T)

    override fun toString(): String = "PropertyIntrospection($propertyName)"
}
