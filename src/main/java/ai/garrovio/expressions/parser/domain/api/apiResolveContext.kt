package ai.garrovio.expressions.parser.domain.api

import ai.garrovio.expressions.parser.domain.columns.ExpressionWithColumnsResolveContext
import ai.garrovio.expressions.resolve.ResolveContext

/** The context of an API path or body template over the columns of [context]. */
fun apiResolveContext(context: ResolveContext): ExpressionWithColumnsResolveContext = ExpressionWithColumnsResolveContext(context)
