/*
 * Editable wrapper around a SplitOutputColumnsSpecsType. The two delegated vars hold pending edits
 * to its fields, and build() turns those edits back into an immutable value by reading each field
 * by name.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class SplitOutputColumnsSpecsTypeBuilder(type: SplitOutputColumnsSpecsType) :
    ElementBuilder<SplitOutputColumnsSpecsType>(type, SplitOutputColumnsSpecsTypeIntrospection) {
    var constructArray by TPropertyDelegate<Boolean>()
    var numberOfColumns by TPropertyDelegate<Int>()

    override fun build(): SplitOutputColumnsSpecsType {
        // With no changes, the original instance is returned as it is, so an untouched builder
        // gives back the same object.
        return if (hasChanges()) {
            SplitOutputColumnsSpecsType(
                constructArray = getValue("constructArray"),
                numberOfColumns = getValue("numberOfColumns"),
            )
        } else {
            baseElement
        }
    }
}
