/*
 * Stores the compiled form of an unnest step over one upstream table: the column references to
 * unnest, the CompiledUnnestField list and the chosen UnnestKind.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.enums.UnnestKind
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.UnnestNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * dependsOnTable overrides the DeclaredFollowUpNode member, so this node names a single upstream
 * table, and its constructor takes no other table reference.
 */
class DeclaredUnnestNode(
    override val declaration: UnnestNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val unnestTargets: List<DeclaredColumnReferenceExpression>,
    val unnestFields: List<CompiledUnnestField>,
    val unnestKind: UnnestKind
) : DeclaredNode(
    declaration,
    hasErrors,
    hasWarnings,
    hashId,
    providedFields,
    fieldsMetaInfo
), DeclaredFollowUpNode
