package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import kotlinx.serialization.Serializable

/**
 * The columns found in a file.
 */
@Serializable
data class FileSchema(val fields: List<FieldDeclaration> = emptyList())
