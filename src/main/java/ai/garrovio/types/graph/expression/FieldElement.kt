package ai.garrovio.types.graph.expression

import ai.garrovio.types.graph.field.IGarrovioFieldWithDescription
import kotlinx.serialization.Serializable

/** One named field of an [ObjectType]. */
@Serializable
data class FieldElement(
    override val name: String,
    override val type: FieldType,
    override val description: String? = null,
) : IGarrovioFieldWithDescription {
    /** JSON path of this field below [path], e.g. `$.a` or `$['a b']`. */
    fun toJsonPath(path: String): String =
        if (name.matches(Regex("[A-Za-z_][A-Za-z0-9_]*"))) "$path.$name" else "$path['${name.replace("'", "\\'")}']"
}
