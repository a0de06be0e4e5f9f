/*
 * Declared form of a source node. It keeps its SourceNode declaration, an optional filter and the
 * imported field declarations. The common node data is passed to DeclaredNode.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.HashId

/**
 * declaration is overridden with the narrower SourceNode type, and the same object is also passed
 * to DeclaredNode. A null filter means the source carries no filter expression.
 */
public class DeclaredEmptySourceNode(
        override val declaration: SourceNode,
        hasErrors: Boolean,
        hasWarnings: Boolean,
        hashId: HashId,
        providedFields: List<CompiledField>,
        fieldsMetaInfo: List<FieldInfo>,
        override val filter: DeclaredFilterExpression?,
        override val importedFields: List<FieldDeclaration>
) :
        DeclaredNode(
                declaration,
                hasErrors,
                hasWarnings,
                hashId,
                providedFields,
                fieldsMetaInfo,
        ),
        DeclaredSourceNode
