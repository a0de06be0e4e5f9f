/*
 * Property reference object for additionalElements; get casts any receiver to ConditionGroup, so a
 * receiver of another type throws ClassCastException.
 */
package ai.garrovio.graph.types.filter

import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Provides access to values of the property additionalElements
 */
internal object ConditionGroupIntrospectionAdditionalElements :
    PropertyReference1Impl(
        ConditionGroup::class.java,
        "additionalElements",
        "getAdditionalElements()Ljava/util/List;",
        0
    ) {
    override fun get(receiver: Any?): List<AdditionalFilterFunctionCall> =
        (receiver as ConditionGroup).additionalElements
}
