/*
 * Describes a compiled filter step over one upstream table, which holds a filter expression and a
 * FilterMode.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * Unlike the source node's optional filter, filterExpression is required here. dependsOnTable
 * becomes the node's only dependency through DeclaredFollowUpNode.
 */
class DeclaredFilterNode(
        override val declaration: FilterNode,
        hasErrors: Boolean,
        hasWarnings: Boolean,
        hashId: String,
        providedFields: List<CompiledField>,
        fieldsMetaInfo: List<FieldInfo>,
        override val dependsOnTable: CompiledNodeReference,
        val filterExpression: DeclaredFilterExpression,
        val mode: FilterMode
) : DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        hashId,
        providedFields,
        fieldsMetaInfo
), DeclaredFollowUpNode
