/*
 * Property reference object for firstElement; get casts the receiver to ConditionGroup and returns
 * its first condition, throwing ClassCastException for other receiver types.
 */
package ai.garrovio.graph.types.filter

import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Provides access to values of the property firstElement
 */
internal object ConditionGroupIntrospectionFirstElement :
    PropertyReference1Impl(
        ConditionGroup::class.java,
        "firstElement",
        "getFirstElement()Lai/garrovio/graph/types/filter/FilterFunctionCall;",
        0
    ) {
    override fun get(receiver: Any?): FilterFunctionCall = (receiver as ConditionGroup).firstElement
}
