/*
 * Object field type that holds its fields as a vararg array, with equality, hash code and text all
 * defined over that array's contents.
 */
package ai.garrovio.types.graph.expression

import ai.garrovio.types.graph.field.IGarrovioField
import kotlinx.serialization.Serializable

/** A structured value with named fields, in order. */
@Serializable
class ObjectType(vararg val fields: FieldElement) : FieldType {
    override val typeName get() = "Object"

    /**
     * Arrays compare by identity, so contents are compared instead; two objects with the same
     * fields in the same order are equal.
     */
    override fun equals(other: Any?): Boolean = other is ObjectType && fields.contentEquals(other.fields)

    override fun hashCode(): Int = fields.contentHashCode()

    override fun toString(): String = "ObjectType(${fields.joinToString()})"

    companion object {
        val empty = ObjectType()

        operator fun invoke(fields: Array<FieldElement>) = ObjectType(*fields)

        /**
         * Keeps only the name and type of each field; the format, the id and the description are
         * dropped.
         */
        fun fromGarrovioFields(fields: Array<IGarrovioField>) = ObjectType(*Array(fields.size) { FieldElement(fields[it].name, fields[it].type) })
    }
}
