/*
 * Chooses a resolve context for a list of contexts. An empty list gets an EmptyResolveContext
 * built from the flow settings. A single context is returned as it is, without wrapping. Longer
 * lists are wrapped in a CombinedResolveContext.
 */
@file:JvmName("CombinedResolveContextKt")

package ai.garrovio.graph.expressions.graph.context

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.resolve.EmptyResolveContext
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.types.graph.settings.flow.FlowSettings

fun List<ResolveContext>.combinedResolveContext(functionDeclarationProvider: FunctionDeclarationProvider, flowSettings: FlowSettings): ResolveContext = when {
    isEmpty() -> EmptyResolveContext(flowSettings)
    size == 1 -> first()
    else -> CombinedResolveContext(this, functionDeclarationProvider, flowSettings)
}
