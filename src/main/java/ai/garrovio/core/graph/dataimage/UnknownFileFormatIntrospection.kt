/*
 * Exposes both flags of UnknownFileFormat as boolean fields with UI labels, in the order listed in
 * properties. New values start from the all-true default.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection

object UnknownFileFormatIntrospection : TypeIntrospectionBase<UnknownFileFormat>() {
    /**
     * These labels are the same as those in XlsFileFormatIntrospection, so the flags shared by the
     * two formats are presented alike.
     */
    val headerRow = addField(UnknownFileFormat::headerRow, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "First row is header"))
    val inferTypesFromData = addField(UnknownFileFormat::inferTypesFromData, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Detect column types"))

    override val defaultValue = UnknownFileFormat()
    /**
     * The properties list must come after the field vals, since object initializers run top to
     * bottom.
     */
    override val properties = listOf(headerRow, inferTypesFromData)
    override fun createBuilder(value: UnknownFileFormat) = DataImageBuilder(value, this)
}
