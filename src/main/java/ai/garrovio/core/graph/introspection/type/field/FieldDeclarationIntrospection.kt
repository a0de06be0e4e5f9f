/*
 * Describes FieldDeclaration with name, id, type and format fields. Name, type and format carry
 * human names for the UI, while id is registered with an extra false argument and no property bag.
 * The properties list fixes the order of the four fields, and createBuilder edits a value through
 * the generic DataImageBuilder.
 */
package ai.garrovio.core.graph.introspection.type.field

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object FieldDeclarationIntrospection : TypeIntrospectionBase<FieldDeclaration>() {
    val name = addField(FieldDeclaration::name, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Name"))
    val id = addField(FieldDeclaration::id, StringTypeIntrospection, false)
    val type = addField(FieldDeclaration::type, FieldTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Type"))
    val format = addField(FieldDeclaration::format, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Format"))

    /**
     * Only the name is passed, set to the string default; the other parameters keep their
     * constructor defaults.
     */
    override val defaultValue = FieldDeclaration(StringTypeIntrospection.defaultValue)
    override val properties = listOf(name, id, type, format)

    override fun createBuilder(value: FieldDeclaration) = DataImageBuilder(value, this)
}
