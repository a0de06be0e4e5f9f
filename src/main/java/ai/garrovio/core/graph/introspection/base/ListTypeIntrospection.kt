/*
 * Introspection of lists. It pairs an element descriptor with an empty default and a ListBuilder
 * for edits.
 */
package ai.garrovio.core.graph.introspection.base

import ai.garrovio.core.graph.introspection.builder.BuilderFactory
import ai.garrovio.core.graph.introspection.builder.ListBuilder

/** Introspection of a list whose elements are described by [elementType]. */
data class ListTypeIntrospection<E>(val elementType: IntrospectionTypeKindProvider<E>) :
    IntrospectionTypeKindProvider<List<E>>, BuilderFactory<ListBuilder<E>, List<E>> {
    /**
     * Fixed, because the class name of this descriptor would otherwise yield "ListType".
     */
    override val typeId: String get() = "List"
    override val defaultValue: List<E> get() = emptyList()
    /**
     * The builder starts from the given list. ListBuilder.build returns that same list when the
     * edits leave it unchanged.
     */
    override fun createBuilder(value: List<E>): ListBuilder<E> = ListBuilder(value)
}
