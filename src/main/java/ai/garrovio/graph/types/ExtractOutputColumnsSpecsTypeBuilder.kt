/*
 * Edits an ExtractOutputColumnsSpecsType: both properties read and write through delegates on the
 * base ElementBuilder, and build() creates a new record only after a change.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class ExtractOutputColumnsSpecsTypeBuilder(type: ExtractOutputColumnsSpecsType) :
  ElementBuilder<ExtractOutputColumnsSpecsType>(
    type,
    ExtractOutputColumnsSpecsTypeIntrospection
  ) {
  /**
   * build() reads values by these exact property names, so renaming a property here also means
   * changing its string key there.
   */
  var constructArray: Boolean by TPropertyDelegate()
  var numberOfColumns: Int by TPropertyDelegate()

  // Returns the unchanged base element when no property was modified
  override fun build(): ExtractOutputColumnsSpecsType {
    return if (hasChanges())
      // Arguments are positional, so they must follow constructor order: constructArray first,
      // then numberOfColumns.
      ExtractOutputColumnsSpecsType(
        getValue("constructArray") as Boolean,
        getValue("numberOfColumns") as Int
      ) else baseElement
  }
}
