package ai.garrovio.core.graph.introspection.type.field

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.SelectedField
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection

object SelectedFieldIntrospection : TypeIntrospectionBase<SelectedField>() {
    val field = addField(SelectedField::field, FieldDeclarationIntrospection)
    val isDeleted = addField(SelectedField::isDeleted, BooleanTypeIntrospection, false)

    override val defaultValue = SelectedField(FieldDeclarationIntrospection.defaultValue)
    override val properties = listOf(field, isDeleted)

    override fun createBuilder(value: SelectedField): ElementBuilder<SelectedField> =
        object : ElementBuilder<SelectedField>(value, this@SelectedFieldIntrospection) {
            override fun build() =
                if (!hasChanges()) baseElement else SelectedField(getValue("field") as FieldDeclaration, getValue("isDeleted") as Boolean)
        }
}
