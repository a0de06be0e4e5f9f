/*
 * Builds per-node TableResolveContext scopes that are children of the calling context. Each entry
 * point gathers the node's provided fields, either from the parent's node lookup or from a source
 * node's selected fields. It then hands off to one private builder that passes down the parent's
 * function provider and flow settings. A non-source node with no fields is still accepted and is
 * only logged at debug level.
 */
@file:JvmName("TableResolveContextKt")

package ai.garrovio.graph.expressions.graph.context

import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.TableResolveContext
import ai.garrovio.graph.declared.nodes.DeclaredSourceNode
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Fields come from the parent's lookup, and with FlowResolveContext an unknown id yields an empty
 * list and therefore the debug message.
 */
fun ResolveContext.nodeReferenceResolveContext(nodeId: NodeId, canHaveRowNum: Boolean = false): ResolveContext {
    val providedFields = resolveNodeProvidedFields(nodeId)

    return createTableResolveContext(nodeId, providedFields, canHaveRowNum)
}

/** Plain-call form of [ResolveContext.nodeReferenceResolveContext], as several nodes call it. */
fun nodeReferenceResolveContext(context: ResolveContext, nodeId: NodeId) = context.nodeReferenceResolveContext(nodeId)


/**
 * Marks the context as a source node when the compiled node is a DeclaredSourceNode, which
 * suppresses the empty-fields message.
 */
fun FlowResolveContext.nodeResolveContext(node: CompiledNode, canHaveRowNum: Boolean = false): ResolveContext {
    val providedFields = resolveNodeProvidedFields(node.id)

    return createTableResolveContext(node.id, providedFields, canHaveRowNum, isSourceNode = node is DeclaredSourceNode)
}


/**
 * Takes canHaveRowNum from the calling context instead of a parameter, and builds fields from the
 * node's own selected fields instead of asking the parent.
 */
fun ResolveContext.nodeReferenceResolveContext(node: SourceNode): ResolveContext {
    // Destructuring keeps only the first component of each selected field.
    val providedFields = node.selectedFields.map { (field) -> CompiledField.build(field) }

    return createTableResolveContext(node.id, providedFields, canHaveRowNum, isSourceNode = true)
}


private fun ResolveContext.createTableResolveContext(
    nodeId: NodeId,
    providedFields: List<CompiledField>,
    canHaveRowNum: Boolean,
    isSourceNode: Boolean = false,
    alias: String? = null
): TableResolveContext {
    if (!isSourceNode && providedFields.isEmpty()) {
        logger.debug { "Resolve context for non source node (nodeId=$nodeId), doesn't contain any providedFields, it may lead an errors in compilation" }
    }

    return TableResolveContext(
            parentResolveContext = this,
            nodeId = nodeId,
            providedFields = providedFields,
            functionDeclarationProvider = functionDeclarationProvider,
            flowSettings = flowSettings,
            canHaveRowNum = canHaveRowNum,
            alias = alias
    )
}

private val logger = KotlinLogging.logger {}
