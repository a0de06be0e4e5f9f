/*
 * Holds a flow graph and its graph memory as one serializable value. Callers can change single
 * flow graph fields without building a new FlowGraph by hand.
 */
package ai.garrovio.graph.flow

import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.types.graph.settings.flow.ExactFlowSettings
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.FlowJobId
import kotlinx.serialization.Serializable

/**
 * The serialization plugin can build a serializer here only if FlowGraph and GraphMemory are
 * serializable too.
 */
@Serializable
data class FlowGraphWithMemory(
    val flowGraph: FlowGraph,
    val memory: GraphMemory
) {
    /**
     * Создание копии объекта с измененными полями
     */
    fun copy(
        id: FlowId = flowGraph.id,
        name: String = flowGraph.name,
        flowJobId: FlowJobId? = flowGraph.flowJobId,
        graph: GraphDeclaration = flowGraph.graph,
        exactFlowSettings: ExactFlowSettings = flowGraph.exactFlowSettings,
        memory: GraphMemory = this.memory
    ): FlowGraphWithMemory {
        // Every parameter defaults to the current value, so copy(name = "x") renames the flow and
        // keeps id, flowJobId, graph, settings and memory.
        return FlowGraphWithMemory(
            flowGraph = FlowGraph(
                id = id,
                name = name,
                flowJobId = flowJobId,
                graph = graph,
                exactFlowSettings = exactFlowSettings
            ),
            memory = memory
        )
    }
}
