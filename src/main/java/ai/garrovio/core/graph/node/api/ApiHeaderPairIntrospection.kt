/*
 * Describes ApiHeaderPair as name and value fields with placeholder texts instead of human names;
 * the default is two empty strings. Unlike its sibling introspections, it returns the dedicated
 * ApiHeaderPairBuilder. Inside createBuilder, value means the parameter, not the value field.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object ApiHeaderPairIntrospection : TypeIntrospectionBase<ApiHeaderPair>() {
    val name = addField(ApiHeaderPair::name, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.placeholder to "Header"))
    val value = addField(ApiHeaderPair::value, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.placeholder to "Value"))

    override val defaultValue = ApiHeaderPair(StringTypeIntrospection.defaultValue, StringTypeIntrospection.defaultValue)
    override val properties = listOf(name, value)
    override fun createBuilder(value: ApiHeaderPair) = ApiHeaderPairBuilder(value)
}
