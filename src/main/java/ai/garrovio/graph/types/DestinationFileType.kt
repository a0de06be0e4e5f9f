/*
 * Describes an output file as a base name plus an extension, and compiles it into a full file name
 * within a commit scope. Introspection and type kind are fixed values. Compiling registers both
 * fields with the scope, flags a blank name with a highlighter, and then appends the lowercased
 * suffix of the chosen extension.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.ExtensionType
import ai.garrovio.core.highlighter.FileNameWasNotSetError
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.CompilableDescriptor
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("DestinationFileType")
data class DestinationFileType(
    val destinationFile: String,
    val extension: ExtensionType,
) : SupportsIntrospection,
    TypeKindProvider,
    CompilableDescriptor<String> {

    override val introspectionDescriptor: DestinationFileTypeIntrospection
        get() = DestinationFileTypeIntrospection

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type

    override fun compile(commitScope: CommitScope, allowEmpty: Boolean): String {
        commitScope.compileString(destinationFile)
        commitScope.compileKind(extension)
        // A blank name only adds a highlighter and does not stop compilation, so the returned
        // string is then just a dot followed by the suffix.
        if (destinationFile.isBlank()) {
            commitScope.addHighlighterToScope(FileNameWasNotSetError(destinationFile))
        }
        // Only CSV and XLSX are written as-is; anything else falls back to the default extension.
        val extension = when (extension) {
            ExtensionType.CSV, ExtensionType.XLSX -> extension
            else -> ExtensionType.default
        }

        // The suffix comes from the extension's data source type, lowercased, not from the
        // extension enum's own name.
        val extensionSuffix = extension.dataSourceType.toString().lowercase()

        return buildString {
            append(destinationFile)
            append(".")
            append(extensionSuffix)
        }
    }
}
