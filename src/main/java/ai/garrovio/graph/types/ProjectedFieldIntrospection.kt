/*
 * Describes ProjectedField to the introspection framework. Each of its four fields is registered
 * through addField with its type introspection and a human name equal to the property name. The
 * same registrations are then gathered into properties, next to a default instance and a builder
 * factory.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

public object ProjectedFieldIntrospection : TypeIntrospectionBase<ProjectedField>() {

	/**
	 * This field is registered with an explicit false third argument, as are isNewNameSet and
	 * isDeleted.
	 */
	public val oldName: PropertyIntrospection<ProjectedField, String> = this.addField(ProjectedField::oldName, StringTypeIntrospection, false, properties = PropertiesBagMap(Property.humanName to "oldName"))
	public val isNewNameSet: PropertyIntrospection<ProjectedField, Boolean> = this.addField(ProjectedField::isNewNameSet, BooleanTypeIntrospection, false, properties = PropertiesBagMap(Property.humanName to "isNewNameSet"))
	/**
	 * Unlike the other three fields, newName omits the third argument, so it takes addField's
	 * default for that parameter.
	 */
	public val newName: PropertyIntrospection<ProjectedField, String> = this.addField(ProjectedField::newName, StringTypeIntrospection, properties = PropertiesBagMap(Property.humanName to "newName"))
	public val isDeleted: PropertyIntrospection<ProjectedField, Boolean> = this.addField(ProjectedField::isDeleted, BooleanTypeIntrospection, false, properties = PropertiesBagMap(Property.humanName to "isDeleted"))

	/**
	 * Built from each field type's own default, so it follows whatever StringTypeIntrospection and
	 * BooleanTypeIntrospection report.
	 */
	override val defaultValue: ProjectedField = ProjectedField(
oldName = StringTypeIntrospection.defaultValue,
isNewNameSet = BooleanTypeIntrospection.defaultValue,
newName = StringTypeIntrospection.defaultValue,
isDeleted = BooleanTypeIntrospection.defaultValue
)

	/**
	 * Holds the four introspections in declaration order; a field added above is absent from this
	 * list until it is appended here too.
	 */
	override val properties: List<PropertyIntrospection<ProjectedField, Any>> = listOf(oldName, isNewNameSet, newName, isDeleted)

	/**
	 * Returns a builder seeded with the given value rather than with defaultValue.
	 */
	override fun createBuilder(value: ProjectedField): ProjectedFieldBuilder {
		return ProjectedFieldBuilder(value)
	}

}
