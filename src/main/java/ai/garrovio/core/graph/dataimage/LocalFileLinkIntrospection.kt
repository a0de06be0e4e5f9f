/*
 * Introspection of a local file link. It exposes only the path, labelled "File" for the UI, and
 * starts new links from the shared empty value.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

/**
 * Only the path is a field; refresh key and size go with it.
 */
object LocalFileLinkIntrospection : TypeIntrospectionBase<LocalFileLinkInfo>() {
    /**
     * The refresh key and the size are not described here, so they never appear as editable
     * properties of this descriptor.
     */
    val filePath = addField(LocalFileLinkInfo::filePath, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "File"))

    override val defaultValue = LocalFileLinkInfo.empty
    override val properties = listOf(filePath)
    override fun createBuilder(value: LocalFileLinkInfo) = DataImageBuilder(value, this)
}
