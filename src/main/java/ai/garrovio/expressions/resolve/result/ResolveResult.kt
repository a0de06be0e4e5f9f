/*
 * Pairs a lookup status with an optional target. ok wraps a found value, and one shared unresolved
 * instance serves every failed field lookup.
 */
package ai.garrovio.expressions.resolve.result

import ai.garrovio.types.graph.field.CompiledField

/** The outcome of resolving a name; [resolvedTo] is set when [status] is OK and there is a target. */
data class ResolveResult<out T>(val status: ResolveStatus, val resolvedTo: ResolveItem<T>?) {
    companion object {
        fun <T> ok(target: T): ResolveResult<T> = ResolveResult(ResolveStatus.OK, ResolveItem(target))

        val unresolvedCompiledField: ResolveResult<CompiledField> = ResolveResult(ResolveStatus.NotFound, null)
    }
}
