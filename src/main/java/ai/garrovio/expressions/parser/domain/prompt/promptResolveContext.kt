/*
 * Compiles prompt templates in an ExpressionWithColumnsResolveContext over the given context,
 * built by a plain function or an extension. The plain function carries its own JVM name because
 * the two would share one JVM signature.
 */
package ai.garrovio.expressions.parser.domain.prompt

import ai.garrovio.expressions.parser.domain.columns.ExpressionWithColumnsResolveContext
import ai.garrovio.expressions.resolve.ResolveContext

/** The context of a prompt template over the columns of [context]. */
@JvmName("promptResolveContextOf")
fun promptResolveContext(context: ResolveContext): ExpressionWithColumnsResolveContext = ExpressionWithColumnsResolveContext(context)

fun ResolveContext.promptResolveContext(): ExpressionWithColumnsResolveContext = ExpressionWithColumnsResolveContext(this)
