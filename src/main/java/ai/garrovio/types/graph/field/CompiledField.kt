/*
 * Concrete column form, whose id defaults to its name and whose hash covers all four properties.
 * The companion converts any IGarrovioField into this form and mints ids for preview columns.
 */
package ai.garrovio.types.graph.field

import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId
import kotlinx.serialization.Serializable
import java.util.UUID

/** A column as a compiled node provides it: name, type, optional format and a stable column id. */
@Serializable
data class CompiledField(
    override val name: String,
    override val type: FieldType,
    override val format: String? = null,
    override val id: String = name,
) : IGarrovioField, ProvidesHashedId {
    /**
     * The order of these four appends is part of the hash, so reordering them changes every
     * resulting HashId.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(name)
        builder.appendHash(type)
        builder.appendHash(format)
        builder.appendHash(id)
    }

    /**
     * build returns the same instance when the field already is a CompiledField and no new id is
     * asked for; otherwise it copies the name, type and format into a new one.
     */
    companion object {
        /** The compiled form of [field], with its id, or with a fresh on-site id when [newId]. */
        fun build(field: IGarrovioField, newId: Boolean = false): CompiledField =
            if (field is CompiledField && !newId) field
            else CompiledField(field.name, field.type, field.format, if (newId) generateOnSiteCalculationId() else field.id)

        fun useExistingId(id: String): String = id

        /** A fresh id for a column computed on site (preview), not by compiling. */
        fun generateOnSiteCalculationId(): String = "onsite-" + UUID.randomUUID()
    }
}
