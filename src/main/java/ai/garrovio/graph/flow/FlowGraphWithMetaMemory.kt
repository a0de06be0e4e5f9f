/*
 * Holds a flow graph and its meta memory as one serializable value. It offers the same field-level
 * copy of the flow graph as the variant with plain memory.
 */
package ai.garrovio.graph.flow

import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.types.graph.settings.flow.ExactFlowSettings
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.FlowJobId
import kotlinx.serialization.Serializable

@Serializable
data class FlowGraphWithMetaMemory(
    val flowGraph: FlowGraph,
    val memory: GraphMetaMemory
) {
    /**
     * Named arguments such as id, name or graph reach only this overload, because the generated
     * data class copy takes flowGraph and memory.
     */
    fun copy(
        id: FlowId = flowGraph.id,
        name: String = flowGraph.name,
        flowJobId: FlowJobId? = flowGraph.flowJobId,
        graph: GraphDeclaration = flowGraph.graph,
        exactFlowSettings: ExactFlowSettings = flowGraph.exactFlowSettings,
        memory: GraphMetaMemory = this.memory
    ): FlowGraphWithMetaMemory {
        // Each call builds a new FlowGraph, even when no flow graph argument differs from the
        // current values.
        return FlowGraphWithMetaMemory(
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
