/*
 * Holds one flow as a serializable record: its id, name, optional job id, graph declaration and
 * exact-flow settings.
 */
package ai.garrovio.graph.flow

import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.declarations.GraphDeclarationSerializer
import ai.garrovio.types.graph.settings.flow.ExactFlowSettings
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.FlowJobId
import kotlinx.serialization.Serializable

/**
 * The graph field is encoded through GraphDeclarationSerializer, and flowJobId may be null.
 */
@Serializable
data class FlowGraph(
    val id: FlowId,
    val name: String,
    val flowJobId: FlowJobId?,
    @Serializable(with = GraphDeclarationSerializer::class)
    val graph: GraphDeclaration,
    val exactFlowSettings: ExactFlowSettings
)
