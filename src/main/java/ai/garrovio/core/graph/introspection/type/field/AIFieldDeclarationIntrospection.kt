/*
 * Describes AIFieldDeclaration with three fields registered through addField, each with a human
 * name for the UI. The properties list keeps them in name, type, description order. The default
 * declaration takes the string and field-type defaults, and createBuilder wraps a value in a
 * generic DataImageBuilder driven by this object.
 */
package ai.garrovio.core.graph.introspection.type.field

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.field.AIFieldDeclaration
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object AIFieldDeclarationIntrospection : TypeIntrospectionBase<AIFieldDeclaration>() {
    val name = addField(AIFieldDeclaration::name, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Name"))
    val type = addField(AIFieldDeclaration::type, FieldTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Type"))
    val description = addField(AIFieldDeclaration::description, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Description"))

    /**
     * Only name and type are passed here; any other constructor parameters keep their own
     * defaults.
     */
    override val defaultValue = AIFieldDeclaration(StringTypeIntrospection.defaultValue, FieldTypeIntrospection.defaultValue)
    override val properties = listOf(name, type, description)

    override fun createBuilder(value: AIFieldDeclaration) = DataImageBuilder(value, this)
}
