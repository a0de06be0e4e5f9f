/*
 * Edits a RowsWindow through four properties whose reads and writes go through TPropertyDelegate
 * into the ElementBuilder base, which is seeded with an existing instance and
 * RowsWindowIntrospection. build either hands back that instance or assembles a new one from the
 * values stored under each property name.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.EndingRowsKind
import ai.garrovio.core.graph.introspection.kind.enums.StartingRowsKind

@ElementBuilderMarker
public class RowsWindowBuilder(type: RowsWindow) : ElementBuilder<RowsWindow>(type, RowsWindowIntrospection) {
    public var startingRowsKind: StartingRowsKind by TPropertyDelegate()
    public var numberOfStartingRows: Int by TPropertyDelegate()
    public var endingRowsKind: EndingRowsKind by TPropertyDelegate()
    public var numberOfEndingRows: Int by TPropertyDelegate()

    override fun build(): RowsWindow {
        return if (hasChanges()) {
            // Counts are cast to Number before toInt, so any stored numeric type is accepted; a
            // Long 5 becomes Int 5.
            RowsWindow(
                getValue("startingRowsKind") as StartingRowsKind,
                (getValue("numberOfStartingRows") as kotlin.Number).toInt(),
                getValue("endingRowsKind") as EndingRowsKind,
                (getValue("numberOfEndingRows") as kotlin.Number).toInt()
            )
        } else {
            (baseElement)
        }
    }
}
