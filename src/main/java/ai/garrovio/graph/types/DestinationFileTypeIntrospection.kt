/*
 * Describes DestinationFileType to the introspection framework. Each field is registered with
 * addField, which links the data-class property to the introspection of its value kind. The
 * registered fields are then listed in properties. defaultValue is built from each kind's own
 * default, and createBuilder hands a value to DestinationFileTypeBuilder for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.ExtensionType
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.graph.enums.introspection.ExtensionTypeIntrospection

object DestinationFileTypeIntrospection : TypeIntrospectionBase<DestinationFileType>() {

	val destinationFile = addField(
		property = DestinationFileType::destinationFile,
		fieldKind = StringTypeIntrospection,
		false,
		propertiesBag = PropertiesBagMap(
			mapOf(
				Property.humanName to "File name",
				Property.placeholder to "Output",
			)
		)
	)

	val extension = addField(
		property = DestinationFileType::extension,
		fieldKind = ExtensionTypeIntrospection,
		false,
	)

	override val defaultValue: DestinationFileType = DestinationFileType(
		destinationFile = StringTypeIntrospection.defaultValue,
		extension = ExtensionTypeIntrospection.defaultValue
	)

	override val properties: List<PropertyIntrospection<DestinationFileType, Any?>> = listOf(
		destinationFile,
		extension,
	)

	override fun createBuilder(value: DestinationFileType): DestinationFileTypeBuilder {
		return DestinationFileTypeBuilder(value)
	}
}
