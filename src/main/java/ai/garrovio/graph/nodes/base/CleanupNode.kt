package ai.garrovio.graph.nodes.base

/**
 * A transformation step on one input node's table.
 */
interface CleanupNode : FollowUpNode
