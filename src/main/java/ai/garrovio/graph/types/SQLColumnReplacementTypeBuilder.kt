/*
 * Mutable builder for SQLColumnReplacementType whose three properties are delegated to
 * TPropertyDelegate, working from a base element and SQLColumnReplacementTypeIntrospection, with
 * build turning the edits back into a value.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.types.identifiers.NodeId

@ElementBuilderMarker
public class SQLColumnReplacementTypeBuilder(type: SQLColumnReplacementType)
: ElementBuilder<SQLColumnReplacementType>(
	baseElement = type,
	introspection = SQLColumnReplacementTypeIntrospection) {
	public var inputNode: NodeId by TPropertyDelegate()
	public var columnId: String by TPropertyDelegate()
	public var replacement: String by TPropertyDelegate()

	/**
	 * With no recorded changes the base element itself is returned, not a copy.
	 */
	override fun build(): SQLColumnReplacementType =
		if (hasChanges())
			SQLColumnReplacementType(inputNode, columnId, replacement)
		else
			baseElement
}
