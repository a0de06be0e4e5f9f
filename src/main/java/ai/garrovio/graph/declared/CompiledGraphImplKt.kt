/*
 * Filters the graph's nodes by runtime type T, either lazily as a sequence or copied into a list.
 */
@file:JvmName("CompiledGraphImplKt")

package ai.garrovio.graph.declared

import ai.garrovio.core.graph.node.compiled.CompiledNode

inline fun <reified T : CompiledNode> CompiledGraph.nodesByType(): Sequence<T> = allNodes.asSequence().filterIsInstance<T>()


inline fun <reified T : CompiledNode> CompiledGraph.nodesByTypeCollection(): List<T> = nodesByType<T>().toList()
