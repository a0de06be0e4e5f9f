/*
 * Edits an AdditionalFilterFunctionCall through property delegates whose values the ElementBuilder
 * base stores by property name. buildElement edits the nested call through that call's own
 * builder, and build assembles the result.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation

@ElementBuilderMarker
class AdditionalFilterFunctionCallBuilder(type: AdditionalFilterFunctionCall) : ElementBuilder<AdditionalFilterFunctionCall>(type,AdditionalFilterFunctionCallIntrospection) {
    var logicOp: LogicOperation by TPropertyDelegate()
    var element: FilterFunctionCall by TPropertyDelegate()

    inline fun buildElement(body: FilterFunctionCallBuilder.() -> Unit) {
        // Starts from the currently stored element, so earlier edits to element are kept rather
        // than reset.
        val builder = FilterFunctionCallBuilder(this.getValue("element") as FilterFunctionCall)
        builder.apply(body)
        this.setValue("element", builder.build())
    }

    /**
     * Without changes the original baseElement is returned as is, rather than an equal new
     * instance.
     */
    override fun build() = if(hasChanges()) {
        AdditionalFilterFunctionCall(
            logicOp = getValue("logicOp") as LogicOperation,
            element = getValue("element") as FilterFunctionCall
        )
    } else baseElement
}
