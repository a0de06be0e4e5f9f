/*
 * Marker type over Node that adds no members of its own.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node

interface MetaUpdateWithData : Node
