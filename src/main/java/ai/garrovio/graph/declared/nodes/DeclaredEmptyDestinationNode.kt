/*
 * Declared destination node with no members beyond the table it depends on; every other
 * constructor argument is passed to DeclaredNode unchanged.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.HashId

/**
 * Implements both the destination and follow-up roles; dependsOnTable is the only value stored
 * here.
 */
public class DeclaredEmptyDestinationNode(
        declaration: DestinationNode, hasErrors: Boolean, hasWarnings: Boolean,
        hashId: HashId, providedFields: List<CompiledField>, fieldsMetaInfo: List<FieldInfo>,
        override val dependsOnTable: CompiledNodeReference
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredDestinationNode, DeclaredFollowUpNode
