/*
 * Marker type for compiled nodes that start a graph, extended by DeclaredSourceNode.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.node.compiled.CompiledNode

interface DeclaredStartingNode : CompiledNode
