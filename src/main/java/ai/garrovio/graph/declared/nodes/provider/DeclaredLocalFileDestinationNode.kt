/*
 * Declares the read-only settings a compiled node exposes for writing output to a local file:
 * target folder and file name, delimiter and escape characters, header and overwrite flags, save
 * option and field metadata.
 */
package ai.garrovio.graph.declared.nodes.provider

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.enums.SaveOption
import ai.garrovio.core.graph.node.compiled.CompiledNode

interface DeclaredLocalFileDestinationNode : CompiledNode {

    val fieldsMetaInfo: List<FieldInfo>

    val overwriteDestination: Boolean

    val destinationFolder: String

    val destinationFile: String

    /**
     * Typed as Char, so the delimiter and escape symbol are each exactly one character.
     */
    val separator: Char

    val escapeSymbol: Char

    val headersAsFirstRow: Boolean

    val saveOption: SaveOption

    val temporaryFile: Boolean

    val addToCatalog: Boolean

    val onlyPrimitiveColumns: Boolean
}
