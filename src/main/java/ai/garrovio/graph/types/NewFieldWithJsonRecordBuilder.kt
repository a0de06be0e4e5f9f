/*
 * Editable wrapper around an existing NewFieldWithJsonRecord. Its path and resultFields are
 * accessed through TPropertyDelegate, and build turns the edits into a record.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression

@ElementBuilderMarker
public class NewFieldWithJsonRecordBuilder(type: NewFieldWithJsonRecord) : ElementBuilder<NewFieldWithJsonRecord>(
    baseElement = type,
    introspection = NewFieldWithJsonRecordIntrospection
) {
    
    public var path: JsonPathExpression by TPropertyDelegate()

    public var resultFields: List<FieldDeclaration> by TPropertyDelegate()


    override fun build(): NewFieldWithJsonRecord {
        // When no property has changed, the original baseElement is returned itself rather than an
        // equal new copy.
        if(!hasChanges()) @Suppress("UNCHECKED_CAST") return this.baseElement
        return NewFieldWithJsonRecord(
            path = this.path,
            resultFields = this.resultFields)
    }


}
