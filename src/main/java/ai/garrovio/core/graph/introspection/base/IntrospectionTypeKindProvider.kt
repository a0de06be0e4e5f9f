/*
 * Base contract of every introspection: the value a new element starts with, and a type id derived
 * from the descriptor's class name.
 */
package ai.garrovio.core.graph.introspection.base

/**
 * Introspection of values of type [T]: [typeId] names the type (a node's type id, a type's class
 * name), [defaultValue] is the value a new element starts with.
 */
interface IntrospectionTypeKindProvider<out T> {
    val defaultValue: T
    /**
     * Takes the class's simple name and drops the suffix. For example, LocalFileLinkIntrospection
     * gives "LocalFileLink". A class with no simple name gives an empty id.
     */
    val typeId: String get() = this::class.simpleName.orEmpty().removeSuffix("Introspection")
}
