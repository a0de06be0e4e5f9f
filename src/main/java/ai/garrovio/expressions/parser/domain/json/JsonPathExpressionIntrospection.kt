/*
 * Supplies the introspection default for JSON path values: the empty path, which stands for an
 * unset path.
 */
package ai.garrovio.expressions.parser.domain.json

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

/** Its default is the empty path, meaning "not set". */
data object JsonPathExpressionIntrospection : PrimitiveTypeIntrospection<JsonPathExpression> {
    override val defaultValue: JsonPathExpression = JsonPathExpression("")
}
