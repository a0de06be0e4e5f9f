package ai.garrovio.expressions.resolve.result

/** Something a name resolved to. */
data class ResolveItem<out T>(val target: T)
