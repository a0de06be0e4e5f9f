/*
 * Declares how commit code opens nested scopes, either by element property or by index. Each scope
 * runs a builder lambda on a CommitScope and returns its result, using a resolve context that
 * defaults to the current one.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.resolve.ResolveContext

interface ScopeProvider {
    val currentResolveContext: ResolveContext

    fun <TElement : TypeKindProvider, TReturn> elementScope(
        elementProperty: PropertyIntrospection<in TElement, *>,
        resolveContext: ResolveContext = currentResolveContext,
        builder: CommitScope.() -> TReturn,
    ): TReturn

    /**
     * Positional variant of elementScope: the scope is chosen by element index instead of by
     * property.
     */
    fun <TReturn> indexScope(
        elementIndex: Int,
        resolveContext: ResolveContext = currentResolveContext,
        builder: CommitScope.() -> TReturn,
    ): TReturn

    /**
     * Unlike elementScope, it takes no builder and returns nothing.
     */
    fun <TElement : TypeKindProvider> applyScope(
        elementProperty: PropertyIntrospection<in TElement, *>,
        resolveContext: ResolveContext = currentResolveContext,
    )

    /** [elementScope] for the property in receiver position, as in `with(property) { elementScope { … } }`. */
    fun <TElement : TypeKindProvider, TReturn> PropertyIntrospection<in TElement, *>.elementScope(builder: CommitScope.() -> TReturn): TReturn =
        elementScope(this, currentResolveContext, builder)
}
