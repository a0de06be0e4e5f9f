/*
 * Exposes GroupByNode's groupBy as an internal property reference for introspection.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.GroupByNode

internal val GroupByNodeGroupBy = GroupByNode::groupBy
