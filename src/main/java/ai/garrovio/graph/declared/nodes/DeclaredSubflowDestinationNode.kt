/*
 * Holds a destination node that follows one upstream table and keeps a reference to a
 * DeclaredSubflowNode.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.types.graph.field.CompiledField

class DeclaredSubflowDestinationNode(
    declaration: DestinationNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val subflowNode: DeclaredSubflowNode,
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredDestinationNode, DeclaredFollowUpNode
