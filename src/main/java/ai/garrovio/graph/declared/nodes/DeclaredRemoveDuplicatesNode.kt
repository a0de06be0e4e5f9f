/*
 * Holds the compiled form of a remove-duplicates declaration: the shared node data, the one
 * upstream table it follows, and the column references in fieldsToCheck.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.RemoveDuplicatesNode
import ai.garrovio.types.graph.field.CompiledField

class DeclaredRemoveDuplicatesNode(
    override val declaration: RemoveDuplicatesNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val fieldsToCheck: Array<DeclaredColumnReferenceExpression>,
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredFollowUpNode
