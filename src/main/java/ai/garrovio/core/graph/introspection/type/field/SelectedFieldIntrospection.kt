/*
 * Describes SelectedField as a nested FieldDeclaration plus an isDeleted flag. The field entry
 * reuses FieldDeclarationIntrospection, so its subfields come from there. The default wraps that
 * object's default declaration, and values are edited through DataImageBuilder.
 */
package ai.garrovio.core.graph.introspection.type.field

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.field.SelectedField
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection

object SelectedFieldIntrospection : TypeIntrospectionBase<SelectedField>() {
    val field = addField(SelectedField::field, FieldDeclarationIntrospection)
    val isDeleted = addField(SelectedField::isDeleted, BooleanTypeIntrospection, false)

    override val defaultValue = SelectedField(FieldDeclarationIntrospection.defaultValue)
    override val properties = listOf(field, isDeleted)

    override fun createBuilder(value: SelectedField) = DataImageBuilder(value, this)
}
