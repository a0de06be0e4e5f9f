/*
 * Describes a compiled node that reads a table from a file: its source declaration, an optional
 * filter, the fields to import, the file's data image, an optional drive item id and a catalog
 * flag.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.dataimage.FileDataImage
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.DriveItemId

/**
 * filter is nullable, so a source may import rows unfiltered.
 */
class DeclaredFileSourceNode(
        override val declaration: SourceNode,
        hasErrors: Boolean,
        hasWarnings: Boolean,
        hashId: String,
        providedFields: List<CompiledField>,
        fieldsMetaInfo: List<FieldInfo>,
        override val filter: DeclaredFilterExpression?,
        override val importedFields: List<FieldDeclaration>,
        val dataImage: FileDataImage,
        val driveItemId: DriveItemId?,
        val addToCatalog: Boolean
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredSourceNode {
    /**
     * Recomputed from dataImage's file link on every read rather than stored, so it always follows
     * the current dataImage.
     */
    val isLocalFile: Boolean get() = dataImage.fileLink.isLocal
}
