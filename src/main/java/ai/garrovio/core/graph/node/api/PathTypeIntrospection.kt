package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object PathTypeIntrospection : TypeIntrospectionBase<PathType>() {
    /**
     * The placeholder is only a display hint in the properties bag; the default value below does
     * not contain it.
     */
    val expression = addField(PathType::expression, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.placeholder to "https://"))

    override val defaultValue = PathType(StringTypeIntrospection.defaultValue)
    override val properties = listOf(expression)
    override fun createBuilder(value: PathType) = DataImageBuilder(value, this)
}
