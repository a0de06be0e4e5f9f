/*
 * Declares how value expressions are introspected, with the empty expression text as their default
 * value.
 */
package ai.garrovio.expressions.primitive.introspections

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.expressions.primitive.ValueExpression

data object ValueExpressionIntrospection : PrimitiveTypeIntrospection<ValueExpression> {
    override val defaultValue: ValueExpression = ValueExpression("")
}
