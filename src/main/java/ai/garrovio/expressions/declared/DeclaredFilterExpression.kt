/*
 * Holds a compiled filter with its raw text, whether it uses a row number, and the columns it
 * reads. All of these feed its hashed id.
 */
package ai.garrovio.expressions.declared

import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/** A compiled Boolean filter; [parsedExpression] is null when there is no condition. */
data class DeclaredFilterExpression(
    val rawExpression: String,
    val parsedExpression: TypedGarrovioExpression?,
    val hasRowNum: Boolean,
    val dependsOn: List<String>,
) : ProvidesHashedId {
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(rawExpression)
        // The parsed expression is hashed through its text form, not through its type map.
        builder.appendHash(parsedExpression?.expression?.toString())
        builder.appendHash(hasRowNum)
        builder.appendHash(dependsOn)
    }

    companion object {
        val empty = DeclaredFilterExpression("", null, false, emptyList())
    }
}
