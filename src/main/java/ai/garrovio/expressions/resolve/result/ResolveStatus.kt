/*
 * The two outcomes of a name lookup: found, or not found.
 */
package ai.garrovio.expressions.resolve.result

enum class ResolveStatus { OK, NotFound }
