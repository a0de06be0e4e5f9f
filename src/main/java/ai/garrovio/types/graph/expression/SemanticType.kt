/*
 * Named type carried as a primitive value; its typeName is its own name, not the name of the
 * primitive.
 */
package ai.garrovio.types.graph.expression

import kotlinx.serialization.Serializable

/** A primitive value with a meaning (e.g. an email or a country), stored as [underlyingPrimitive]. */
@Serializable
data class SemanticType(val name: String, val underlyingPrimitive: PrimitiveType) : FieldType {
    override val typeName get() = name
}
