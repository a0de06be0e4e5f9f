package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import kotlinx.serialization.Serializable

/**
 * This is used to encode nodes to GPT.
 * We keep only useful information about the types in the model.
 * For now this is :
 * - Field Name
 * - Field Type
 */
@Serializable
data class SimplifiedFieldDeclaration(
    val name: String,
    val type: String,
) {
    /**
     * Keeps only the type's name as a plain string, so the serialized form carries just name and
     * type name.
     */
    constructor(fieldDeclaration: FieldDeclaration): this(
        name = fieldDeclaration.name,
        type = fieldDeclaration.type.typeName,
    )
}
