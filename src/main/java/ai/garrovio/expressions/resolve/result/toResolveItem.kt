/*
 * Wraps any value as a ResolveItem, for example a TableField.
 */
package ai.garrovio.expressions.resolve.result

fun <T> T.toResolveItem(): ResolveItem<T> = ResolveItem(this)
