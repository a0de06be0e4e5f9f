/*
 * Declares how formatting expressions are introspected, with empty text and no timezone (index -1)
 * as the default.
 */
package ai.garrovio.expressions.primitive.introspections

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.expressions.primitive.FormattingExpression

data object FormattingExpressionIntrospection : PrimitiveTypeIntrospection<FormattingExpression> {
    override val defaultValue: FormattingExpression = FormattingExpression("")
}
