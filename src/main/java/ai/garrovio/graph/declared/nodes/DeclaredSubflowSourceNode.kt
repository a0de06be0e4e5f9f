/*
 * Holds the compiled state of a source node that reads from a subflow, pairing the source's filter
 * and imported fields with the DeclaredSubflowNode it draws from.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * It extends DeclaredNode rather than DeclaredMaterializedNode, so it has no table, data source or
 * source table name of its own; subflowNode is the link to the node that carries those.
 */
class DeclaredSubflowSourceNode(
    override val declaration: SourceNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val filter: DeclaredFilterExpression?,
    override val importedFields: List<FieldDeclaration>,
    val subflowNode: DeclaredSubflowNode,
) : DeclaredNode(
    declaration,
    hasErrors,
    hasWarnings,
    hashId,
    providedFields,
    fieldsMetaInfo
), DeclaredSourceNode
