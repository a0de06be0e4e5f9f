package ai.garrovio.core.graph.introspection.base

import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import kotlin.reflect.KProperty1

/** Describes [property] of this type as a value of [fieldKind]; see [PropertyIntrospection]. */
fun <T, V> IntrospectionProvidesProperties<T>.addField(
    property: KProperty1<T, V>,
    fieldKind: IntrospectionTypeKindProvider<V>,
    providesContext: Boolean = true,
    editable: Boolean = true,
    propertiesBag: PropertiesBag = PropertiesBagMap(),
): PropertyIntrospection<T, V> = PropertyIntrospection(property, fieldKind, providesContext, editable, propertiesBag)

/** The same, with the UI properties named `properties`. */
fun <T, V> IntrospectionProvidesProperties<T>.addField(
    property: KProperty1<T, V>,
    fieldKind: IntrospectionTypeKindProvider<V>,
    providesContext: Boolean = true,
    properties: PropertiesBag,
): PropertyIntrospection<T, V> = PropertyIntrospection(property, fieldKind, providesContext, true, properties)
