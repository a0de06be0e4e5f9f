/*
 * Holds a compiled JSON path with the type it selects.
 */
package ai.garrovio.expressions.declared

import ai.garrovio.expressions.parser.domain.json.JsonPath
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/** A compiled JSON path; [parsedExpression] is null when it did not parse, [type] when it selects nothing known. */
data class DeclaredJsonPathExpression(
    val rawExpression: String,
    val parsedExpression: JsonPath?,
    val type: FieldType?,
) : ProvidesHashedId {
    /**
     * The parsed path is not hashed; the raw text and the type's text alone decide the id.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(rawExpression)
        builder.appendHash(type?.toString())
    }

    companion object {
        val empty = DeclaredJsonPathExpression("", null, null)
    }
}
