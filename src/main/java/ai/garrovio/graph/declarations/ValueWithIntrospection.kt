/*
 * Pairs a resolved value with the introspection descriptor of its type.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.introspection.base.IntrospectionTypeKindProvider

data class ValueWithIntrospection<TValue : Any>(
    val value: TValue,
    val introspection: IntrospectionTypeKindProvider<TValue>
)
