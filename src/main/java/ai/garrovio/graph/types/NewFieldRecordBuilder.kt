/*
 * A mutable builder for NewFieldRecord. Delegated properties carry the edits on top of the base
 * record, and build creates a new record only when something changed.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.primitive.ValueExpression

@ElementBuilderMarker
public class NewFieldRecordBuilder(type: NewFieldRecord) : ElementBuilder<NewFieldRecord>(
    type,
    NewFieldRecordIntrospection
) {

    /**
     * build reads values back by the strings "newColumn" and "expression", which match these
     * property names.
     */
    public var newColumn: NewColumn by TPropertyDelegate()

    public var expression: ValueExpression by TPropertyDelegate()

    /**
     * With no changes, baseElement is returned as the same instance. Otherwise each value is cast
     * from getValue, and a value of the wrong type fails with a ClassCastException.
     */
    override fun build(): NewFieldRecord = if (hasChanges()) NewFieldRecord(
        getValue("newColumn") as NewColumn,
        getValue("expression") as ValueExpression
    ) else baseElement
}
