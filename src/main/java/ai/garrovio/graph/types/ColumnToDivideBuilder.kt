/*
 * Edits a ColumnToDivide through two delegated properties and turns the edits back into an
 * instance; build reads both values back from the base ElementBuilder by name.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
class ColumnToDivideBuilder(type: ColumnToDivide) :
  ElementBuilder<ColumnToDivide>(type, ColumnToDivideIntrospection) {
  var columnToProcess: ColumnReferenceExpression by TPropertyDelegate()
  var resultColumnNames: List<ColumnName> by TPropertyDelegate()

  /**
   * With no edits, the original instance is returned instead of an equal copy; the string keys are
   * the same names as the delegated properties above.
   */
  override fun build() =
    if (hasChanges()) {
      ColumnToDivide(
        this.getValue("columnToProcess") as ColumnReferenceExpression,
        this.getValue("resultColumnNames") as List<ColumnName>,
      )
    } else baseElement
}
