/*
 * Resolves a column reference to a compiled field by parsing its expression text in this context.
 * The name is looked up only when the parse result is a bare named expression, and any other
 * expression shape gives null.
 */
@file:JvmName("ResolveContextKt")

package ai.garrovio.graph.expressions.graph.context

import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.language.main.NamedExpression
import ai.garrovio.expressions.parser.domain.parsed.factory.ExpressionParsedFactory
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.types.graph.field.CompiledField

fun ResolveContext.resolveColumnExpression(columnReferenceExpression: ColumnReferenceExpression): CompiledField? {
    val parseRes = ExpressionParsedFactory
        .parse(columnReferenceExpression.expression, this, this.functionDeclarationProvider)
        .result
    return if (parseRes is NamedExpression)
        this.getCompiledField(parseRes.name)
    else null
}
