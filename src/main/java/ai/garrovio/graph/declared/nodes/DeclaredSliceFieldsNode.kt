/*
 * Wraps a slice-fields declaration as a follow-up node over one upstream table and exposes the
 * declaration's projected fields slice.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.types.ProjectedField
import ai.garrovio.types.graph.field.CompiledField

class DeclaredSliceFieldsNode(
    override val declaration: SliceFieldsNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredFollowUpNode {
    /**
     * This is evaluated once at construction, so the property keeps whatever projectedFieldsSlice
     * returned at that moment rather than reading the declaration again.
     */
    val projectedFields: List<ProjectedField> = declaration.projectedFieldsSlice
}
