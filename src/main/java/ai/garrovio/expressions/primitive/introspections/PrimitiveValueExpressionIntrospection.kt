/*
 * Declares how primitive value expressions are introspected, with the empty expression text as
 * their default value.
 */
package ai.garrovio.expressions.primitive.introspections

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.expressions.primitive.PrimitiveValueExpression

data object PrimitiveValueExpressionIntrospection : PrimitiveTypeIntrospection<PrimitiveValueExpression> {
    override val defaultValue: PrimitiveValueExpression = PrimitiveValueExpression("")
}
