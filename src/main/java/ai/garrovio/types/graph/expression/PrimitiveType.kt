/*
 * Built-in scalar column types; the typeName of each is its entry name, and String is the default.
 */
package ai.garrovio.types.graph.expression

import kotlinx.serialization.Serializable

@Serializable
enum class PrimitiveType : FieldType {
    Integer, Float, Boolean, String, Date, Time, DateTime;

    override val typeName get() = name

    companion object {
        /** Type of a column whose type is not known. */
        @get:JvmName("defaultType")
        val Default: PrimitiveType get() = String

        /**
         * Default, default and getDefault() would all compile to getDefault on the JVM, so the
         * JvmName annotations keep them apart.
         */
        @get:JvmName("defaultTypeLower")
        val default: PrimitiveType get() = Default

        fun getDefault(): PrimitiveType = Default
    }
}
