/*
 * Holds a template's raw text and the names of the columns it depends on; both feed its hashed id.
 * empty has no text and no columns.
 */
package ai.garrovio.expressions.declared

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/** A text template (API path or body, prompt) and the columns its \${column} placeholders name. */
data class DeclaredExpressionWithColumns(
    val rawExpression: String,
    val dependsOn: List<String>,
) : ProvidesHashedId {
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(rawExpression)
        builder.appendHash(dependsOn)
    }

    companion object {
        val empty = DeclaredExpressionWithColumns("", emptyList())
    }
}
