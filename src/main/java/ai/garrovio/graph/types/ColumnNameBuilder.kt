/*
 * Builder for ColumnName that exposes the name as a delegated mutable property and turns the edits
 * back into an immutable value on build.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class ColumnNameBuilder(
    type: ColumnName,
) : ElementBuilder<ColumnName>(
        type,
        ColumnNameIntrospection
    ) {
    var name: String by TPropertyDelegate()

    override fun build(): ColumnName {
        // When hasChanges reports nothing, the original base element is returned as is instead of
        // a new ColumnName.
        return if (hasChanges()) {
            ColumnName(name = getValue("name") as String)
        } else {
            baseElement
        }
    }
}
