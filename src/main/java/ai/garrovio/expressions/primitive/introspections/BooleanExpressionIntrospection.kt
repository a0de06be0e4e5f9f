/*
 * Declares how boolean expressions are introspected, with the empty expression text as their
 * default value.
 */
package ai.garrovio.expressions.primitive.introspections

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.expressions.primitive.BooleanExpression

data object BooleanExpressionIntrospection : PrimitiveTypeIntrospection<BooleanExpression> {
    override val defaultValue: BooleanExpression = BooleanExpression("")
}
