/*
 * Wraps a scope builder so that it returns null without running when skipBody is set, and
 * otherwise returns the builder's result.
 */
package ai.garrovio.graph.declared.commit

class ElementScopeBuilder(
    private val skipBody: Boolean,
    private val builder: (CommitScope) -> Any,
) : (CommitScope) -> Any? {
    override fun invoke(elementScope: CommitScope) = when {
        skipBody -> null
        else -> builder(elementScope)
    }
}
