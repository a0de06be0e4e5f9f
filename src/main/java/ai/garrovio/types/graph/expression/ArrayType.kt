/*
 * Array field type whose typeName is always Array, whatever the elements are; the companion offers
 * an unknown-element array and a string array.
 */
package ai.garrovio.types.graph.expression

import kotlinx.serialization.Serializable

/** A list of values of [elementType]; a null element type means the elements are unknown. */
@Serializable
data class ArrayType(val elementType: FieldType?) : FieldType {
    override val typeName get() = "Array"

    /**
     * Unknown elements fall back to the default primitive, String.
     */
    fun fieldTypeOrDefault(): FieldType = elementType ?: PrimitiveType.default

    companion object {
        val nullArray = ArrayType(null)
        val stringArray = ArrayType(PrimitiveType.String)

        fun create(elementType: FieldType) = ArrayType(elementType)
    }
}
