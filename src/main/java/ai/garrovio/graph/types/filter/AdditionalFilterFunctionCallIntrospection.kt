/*
 * Describes AdditionalFilterFunctionCall to the introspection framework: it registers the two
 * fields with their own descriptors, supplies a default instance, and makes builders over a given
 * value.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.graph.enums.introspection.LogicOperationIntrospection

object AdditionalFilterFunctionCallIntrospection : TypeIntrospectionBase<AdditionalFilterFunctionCall>() {
    val logicOp = addField(AdditionalFilterFunctionCall::logicOp, LogicOperationIntrospection)
    /**
     * Unlike logicOp, which is registered with the default arguments, element passes false for
     * both extra addField parameters.
     */
    val element = addField(AdditionalFilterFunctionCall::element, FilterFunctionCallIntrospection, false, false)

    /**
     * Pairs the LogicOperation default with the not-missing filter call, matching the data class's
     * own default for element.
     */
    override val defaultValue: AdditionalFilterFunctionCall = AdditionalFilterFunctionCall(
        logicOp = LogicOperationIntrospection.defaultValue,
        element = FilterFunctionCallIntrospection.notMissingDefaultValue
    )

    /**
     * Lists logicOp before element, the same order in which the fields are registered.
     */
    override val properties = listOf(logicOp, element)

    override fun createBuilder(value: AdditionalFilterFunctionCall) =
        AdditionalFilterFunctionCallBuilder(
            value
        )
}
