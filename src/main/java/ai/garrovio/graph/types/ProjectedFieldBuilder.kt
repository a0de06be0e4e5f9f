/*
 * Builds a changed copy of an existing ProjectedField, with each property read and written through
 * TPropertyDelegate.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class ProjectedFieldBuilder(type: ProjectedField) :
    ElementBuilder<ProjectedField>(type, ProjectedFieldIntrospection) {

    var oldName: String by TPropertyDelegate()
    var isNewNameSet: Boolean by TPropertyDelegate()
    var newName: String by TPropertyDelegate()
    var isDeleted: Boolean by TPropertyDelegate()

    override fun build(): ProjectedField {
        // An untouched builder returns its original base element. The getValue keys must match the
        // delegated property names for the casts to find their values.
        return if (hasChanges()) ProjectedField(
            getValue("oldName") as String,
            getValue("isNewNameSet") as Boolean,
            getValue("newName") as String,
            getValue("isDeleted") as Boolean,
        )
        else baseElement
    }

}
