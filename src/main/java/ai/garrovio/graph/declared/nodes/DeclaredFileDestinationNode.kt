/*
 * Holds the compiled settings of a node that writes one upstream table to a local file: target
 * folder and file name, separator and escape characters, whether headers form the first row, a
 * save option, and flags for overwriting, temporary files, catalog registration and primitive-only
 * columns. Through DeclaredFollowUpNode its single dependency is dependsOnTable.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.enums.SaveOption
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.declared.nodes.provider.DeclaredLocalFileDestinationNode
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * fieldsMetaInfo goes both to the DeclaredNode constructor and into an overriding property. Every
 * other setting is stored exactly as passed, with no checks.
 */
class DeclaredFileDestinationNode(
    declaration: DestinationNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    override val fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    override val overwriteDestination: Boolean,
    override val destinationFolder: String,
    override val destinationFile: String,
    override val separator: Char,
    override val escapeSymbol: Char,
    override val headersAsFirstRow: Boolean,
    override val saveOption: SaveOption,
    override val temporaryFile: Boolean,
    override val addToCatalog: Boolean,
    override val onlyPrimitiveColumns: Boolean
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo),
    DeclaredDestinationNode, DeclaredLocalFileDestinationNode, DeclaredFollowUpNode
