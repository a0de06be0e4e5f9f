/*
 * Provides a singleton introspection for FlowId, reporting the FlowId.emptyFlowId constant as its
 * default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.identifiers.FlowId

public data object FlowIdIntrospection : PrimitiveTypeIntrospection<FlowId> {
    override val defaultValue: FlowId = FlowId.emptyFlowId
}
