/*
 * Mutable builder for InternalNewFieldWithJsonRecord. Each property is delegated to
 * TPropertyDelegate, and build reads the values back with getValue by property name to construct a
 * new record.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression

/**
 * Takes the record to edit and the same descriptor that the record itself exposes.
 */
@ElementBuilderMarker
class InternalNewFieldWithJsonRecordBuilder(type: InternalNewFieldWithJsonRecord) : ElementBuilder<InternalNewFieldWithJsonRecord>(type, InternalNewFieldWithJsonRecordIntrospection) {
	/**
	 * Each property name must match the string key used in build, so renaming one here means
	 * renaming its key there.
	 */
	var sourceColumn: ColumnReferenceExpression by TPropertyDelegate()
	var field: FieldDeclaration by TPropertyDelegate()
	var path: JsonPathExpression by TPropertyDelegate()
	var shouldExpand: Boolean by TPropertyDelegate()

	// Without changes the original element is returned unchanged
	override fun build(): InternalNewFieldWithJsonRecord =
		if (hasChanges()) InternalNewFieldWithJsonRecord(
			getValue("sourceColumn") as ColumnReferenceExpression,
			getValue("field") as FieldDeclaration,
			getValue("path") as JsonPathExpression,
			getValue("shouldExpand") as Boolean,
		) else baseElement
}
