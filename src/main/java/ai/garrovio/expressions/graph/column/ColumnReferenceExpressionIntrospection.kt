/*
 * Describes column references for introspection, with the empty reference as default; its text is
 * blank, so isEmpty reports true.
 */
package ai.garrovio.expressions.graph.column

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

/** Its default is the empty reference, meaning "no column chosen". */
data object ColumnReferenceExpressionIntrospection : PrimitiveTypeIntrospection<ColumnReferenceExpression> {
    override val defaultValue: ColumnReferenceExpression = ColumnReferenceExpression("")
}
