/*
 * Wraps the calling context in a TargetTableResolveContext for the given target fields and node,
 * copying over its function provider, flow settings and row-number flag unchanged.
 */
@file:JvmName("TargetTableResolveContextKt")

package ai.garrovio.graph.expressions.graph.context

import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

fun ResolveContext.targetTableResolveContext(targetFields: List<CompiledField>, nodeId: NodeId): ResolveContext =
    TargetTableResolveContext(
        this,
        targetFields,
        nodeId,
        this.functionDeclarationProvider,
        this.flowSettings,
        this.canHaveRowNum,
    )
