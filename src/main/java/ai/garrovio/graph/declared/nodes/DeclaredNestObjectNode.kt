/*
 * Holds the compiled form of a NestNode that gathers the listed column references into one new
 * field. It has the same constructor properties as DeclaredNestArrayNode.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.NestNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * declaration goes straight to the base class and is not overridden, so its type here is not
 * narrowed to NestNode.
 */
class DeclaredNestObjectNode constructor(
    declaration: NestNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val newField: CompiledNewField,
    val fieldsToNest: Array<DeclaredColumnReferenceExpression>,
) : DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        hashId,
        providedFields,
        fieldsMetaInfo,
    ), DeclaredNestNode
