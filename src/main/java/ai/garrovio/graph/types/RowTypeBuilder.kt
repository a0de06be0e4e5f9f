/*
 * Mutable builder for RowType, whose id and values properties are delegated to the ElementBuilder
 * base so edits are tracked against the starting instance.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.primitive.PrimitiveValueExpression

@ElementBuilderMarker
class RowTypeBuilder(type: RowType) :
    ElementBuilder<RowType>(type, RowTypeIntrospection) {
    var id: Int by TPropertyDelegate()
    var values: List<PrimitiveValueExpression> by TPropertyDelegate()

    /**
     * When nothing was assigned, this returns the starting instance itself, so an untouched build
     * keeps object identity. Otherwise it reads both fields back by name, and these keys must
     * match the names RowTypeIntrospection registers for them.
     */
    override fun build(): RowType =
        if (hasChanges()) {
            RowType(
                id = getValue("id") as Int,
                values = getValue("values") as List<PrimitiveValueExpression>,
            )
        } else {
            baseElement
        }
}
