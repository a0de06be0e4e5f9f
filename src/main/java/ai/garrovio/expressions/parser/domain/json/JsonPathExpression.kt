package ai.garrovio.expressions.parser.domain.json

import ai.garrovio.types.graph.expression.FieldElement
import kotlinx.serialization.Serializable

/** A JSON path as typed by the user, e.g. `$.items[*].name`. */
@Serializable
data class JsonPathExpression(val expression: String = "") {
    /** The steps of the path: field names, `*` for every array element, indexes as text; empty when it does not parse. */
    val pathElements: List<String>
        get() = runCatching { JsonPath.parse(expression) }.getOrNull()?.elements.orEmpty().map {
            when (it) {
                is JsonPath.Field -> it.name
                is JsonPath.Index -> it.index.toString()
                JsonPath.AllElements -> "*"
            }
        }

    override fun toString(): String = expression

    companion object {
        val root = JsonPathExpression("$")

        /** [expression] when it is a path (starts with `$`), else the path to the field so named. */
        fun fromExpression(expression: String): JsonPathExpression =
            if (expression.trimStart().startsWith("$")) JsonPathExpression(expression.trim())
            else JsonPathExpression(JsonPath(listOf(JsonPath.Field(expression))).toString())

        /** The path to [field] below [path]. */
        fun fromFieldElement(path: String, field: FieldElement): JsonPathExpression = JsonPathExpression(field.toJsonPath(path))
    }
}
