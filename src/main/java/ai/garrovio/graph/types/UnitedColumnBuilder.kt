/*
 * Provides a mutable, delegate-backed editor for a UnitedColumn and rebuilds an immutable instance
 * from the edited values.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class UnitedColumnBuilder(type: UnitedColumn) :
    ElementBuilder<UnitedColumn>(type, UnitedColumnIntrospection) {

    var outputColumn by TPropertyDelegate<String>()

    var inputColumns by TPropertyDelegate<List<NodeColumn>>()

    var isChecked by TPropertyDelegate<Boolean>()

    /**
     * Builds a new UnitedColumn only when hasChanges() reports edits, and otherwise returns the
     * element it was constructed from.
     */
    override fun build(): UnitedColumn =
        if (hasChanges()) {
            // The keys passed to getValue are the same names as the delegated properties above.
            UnitedColumn(
                outputColumn = getValue("outputColumn"),
                inputColumns = getValue("inputColumns"),
                isChecked = getValue("isChecked"),
            )
        } else {
            baseElement
        }
}
