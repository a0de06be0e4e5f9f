/*
 * Builds a JsonPathResolveContext over a parent, both as an extension and as a plain function. The
 * plain function's JVM name keeps the two signatures from clashing.
 */
package ai.garrovio.expressions.parser.domain.json

import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.types.graph.expression.FieldType

fun ResolveContext.jsonPathResolveContext(type: FieldType?): JsonPathResolveContext = JsonPathResolveContext(this, type)

@JvmName("jsonPathResolveContextOf")
fun jsonPathResolveContext(context: ResolveContext, type: FieldType?): JsonPathResolveContext = JsonPathResolveContext(context, type)
