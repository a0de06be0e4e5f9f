/*
 * Gives SQLType a mutable builder. Each of its four fields is exposed as a var backed by
 * TPropertyDelegate, and build turns the edits back into an immutable SQLType.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class SQLTypeBuilder(type: SQLType) : ElementBuilder<SQLType>(type, SQLTypeIntrospection) {
  var internalSQL by TPropertyDelegate<String>()
  var displayedSQL by TPropertyDelegate<String>()
  var replacements by TPropertyDelegate<List<NodeSQLReplacements>>()
  var isUpToDate by TPropertyDelegate<Boolean>()

  /**
   * When hasChanges reports no edits, this returns baseElement itself; otherwise it assembles a
   * new SQLType from the four current property values.
   */
  override fun build(): SQLType {
    return if (!this.hasChanges()) baseElement else SQLType(
      internalSQL = internalSQL,
      displayedSQL = displayedSQL,
      replacements = replacements,
      isUpToDate = isUpToDate
    )
  }
}
