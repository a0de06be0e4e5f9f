/*
 * Exposes the spreadsheet settings as three fields with UI labels: two booleans and one integer.
 * New values start from XlsFileFormat's defaults: header row on, type detection on, sheet 0.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection

object XlsFileFormatIntrospection : TypeIntrospectionBase<XlsFileFormat>() {
    val headerRow = addField(XlsFileFormat::headerRow, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "First row is header"))
    val inferTypesFromData = addField(XlsFileFormat::inferTypesFromData, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Detect column types"))
    /**
     * The index is a plain Int, and nothing here limits its range. A negative or too large index
     * is not rejected by this descriptor.
     */
    val workSheetIndex = addField(XlsFileFormat::workSheetIndex, IntTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Worksheet"))

    override val defaultValue = XlsFileFormat()
    /**
     * The order here, flags first and worksheet last, is the order in which the properties are
     * listed. Like the other descriptors, this list must follow the field vals.
     */
    override val properties = listOf(headerRow, inferTypesFromData, workSheetIndex)
    override fun createBuilder(value: XlsFileFormat) = DataImageBuilder(value, this)
}
