/*
 * Common contract of column types. Each type gives a display name, and its hash is the hash of its
 * toString text, so two types that print the same content hash the same.
 */
package ai.garrovio.types.graph.expression

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/** Type a column (field) can hold. Serialized polymorphically (see the graph serializers module). */
interface FieldType : ExpressionType, ProvidesHashedId {
    /** Name of the kind of type shown to users, e.g. `Integer`, `Array`, `Object`. */
    val typeName: String

    fun isPrimitiveType(): Boolean = this is PrimitiveType

    /** Field types print their whole content, so the text identifies the type. */
    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(toString())
}
