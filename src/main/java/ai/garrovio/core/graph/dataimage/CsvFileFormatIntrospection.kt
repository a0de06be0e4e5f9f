/*
 * Describes CsvFileFormat for introspection. Each field is registered with addField, which pairs
 * the constructor property with its type's introspection and a readable label. DataImageBuilder
 * builds changed copies by calling the primary constructor with values looked up by parameter
 * name.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection

object CsvFileFormatIntrospection : TypeIntrospectionBase<CsvFileFormat>() {
    val headerRow = addField(CsvFileFormat::headerRow, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "First row is header"))
    val inferTypesFromData = addField(CsvFileFormat::inferTypesFromData, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Detect column types"))
    /**
     * The four textual settings share CsvOptionIntrospection, so all of them are described as
     * plain CsvOption values.
     */
    val separatorChar = addField(CsvFileFormat::separatorChar, CsvOptionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Separator"))
    val charset = addField(CsvFileFormat::charset, CsvOptionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Encoding"))
    val quoteChar = addField(CsvFileFormat::quoteChar, CsvOptionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Quote"))
    val escapeChar = addField(CsvFileFormat::escapeChar, CsvOptionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Escape"))
    /**
     * The two limits are plain integers, and no range is checked here.
     */
    val maxColumns = addField(CsvFileFormat::maxColumns, IntTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Max columns"))
    val maxCharsPerColumn = addField(CsvFileFormat::maxCharsPerColumn, IntTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Max characters per value"))

    /**
     * The default is CsvFileFormat() with all its constructor defaults.
     */
    override val defaultValue = CsvFileFormat()
    /**
     * Lists every registered field, in constructor order.
     */
    override val properties = listOf(headerRow, inferTypesFromData, separatorChar, charset, quoteChar, escapeChar, maxColumns, maxCharsPerColumn)
    override fun createBuilder(value: CsvFileFormat) = DataImageBuilder(value, this)
}
