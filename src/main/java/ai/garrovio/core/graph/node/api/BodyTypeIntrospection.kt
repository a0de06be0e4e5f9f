/*
 * Describes BodyType as kind, content type and text. Kind has no UI texts, content type is
 * labelled Content type, and text shows the Body placeholder. The default is kind None with Json
 * content and empty text, and values are edited through DataImageBuilder.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object BodyTypeIntrospection : TypeIntrospectionBase<BodyType>() {
    val kind = addField(BodyType::kind, BodyKindIntrospection)
    val contentType = addField(BodyType::contentType, ContentTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Content type"))
    val text = addField(BodyType::text, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.placeholder to "Body"))

    override val defaultValue = BodyType(BodyKindIntrospection.defaultValue, ContentTypeIntrospection.defaultValue)
    override val properties = listOf(kind, contentType, text)
    override fun createBuilder(value: BodyType) = DataImageBuilder(value, this)
}
