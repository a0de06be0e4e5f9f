/*
 * Edits a SavedProjectedField through three delegated properties whose values build reads back by
 * property name with getValue. When hasChanges reports nothing, build returns baseElement.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class SavedProjectedFieldBuilder(type: SavedProjectedField) : ElementBuilder<SavedProjectedField>(type, SavedProjectedFieldIntrospection) {
    var field: ProjectedField by TPropertyDelegate()
    var id: String by TPropertyDelegate()
    var position: Int by TPropertyDelegate()

    override fun build(): SavedProjectedField {
        // position is read as Number before toInt, so any stored numeric type is accepted; a Long
        // 3 becomes Int 3.
        return if (hasChanges()) SavedProjectedField(
            getValue("field") as ProjectedField,
            getValue("id") as String,
            (getValue("position") as Number).toInt()
        ) else baseElement
    }
}
