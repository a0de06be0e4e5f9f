package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * Follow-up node over dependsOnTable that adds newFields. Its declaration is typed only as Node.
 */
class DeclaredAddExpressionFieldNode constructor(
    declaration: Node,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val newFields: Array<CompiledNewField>,
    val hasRowNum: Boolean,
) : DeclaredNode(
    declaration,
    hasErrors,
    hasWarnings,
    hashId,
    providedFields,
    fieldsMetaInfo,
), DeclaredFollowUpNode
