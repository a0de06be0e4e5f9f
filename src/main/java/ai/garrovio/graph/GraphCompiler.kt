/*
 * Declares a single operation that produces a CompiledGraph.
 */
package ai.garrovio.graph

import ai.garrovio.graph.declared.CompiledGraph

interface GraphCompiler {
  fun compile(): CompiledGraph
}
