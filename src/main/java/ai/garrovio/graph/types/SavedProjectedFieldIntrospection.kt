/*
 * Describes SavedProjectedField to the introspection layer. Each of its three properties is
 * registered through addField with the introspection of its value type. defaultValue combines the
 * defaults of those component introspections, and createBuilder wraps an existing value in a
 * SavedProjectedFieldBuilder.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object SavedProjectedFieldIntrospection : TypeIntrospectionBase<SavedProjectedField>() {
    val field: PropertyIntrospection<SavedProjectedField, ProjectedField>
        = addField(SavedProjectedField::field, ProjectedFieldIntrospection, false)
    val id: PropertyIntrospection<SavedProjectedField, String>
        = addField(SavedProjectedField::id, StringTypeIntrospection, false)
    val position: PropertyIntrospection<SavedProjectedField, Int>
        = addField(SavedProjectedField::position, IntTypeIntrospection, false)

    override val defaultValue: SavedProjectedField
        = SavedProjectedField(
            field = ProjectedFieldIntrospection.defaultValue,
            id = StringTypeIntrospection.defaultValue,
            position = IntTypeIntrospection.defaultValue
        )

    /**
     * Kotlin initialises object properties from top to bottom, so this list must stay below field,
     * id and position, or it would capture nulls.
     */
    override val properties: List<PropertyIntrospection<SavedProjectedField, *>>
        = listOf(field, id, position)

    override fun createBuilder(value: SavedProjectedField)
        = SavedProjectedFieldBuilder(value)
}
