/*
 * Base for introspections of values without properties; valueOfMyType derives its test from the
 * class of defaultValue. For enums it uses the declaring class, so constants with bodies still
 * match. Example: a default of 0 accepts 5 but not 5L, and TableType.TABLE accepts VIEW.
 */
package ai.garrovio.core.graph.introspection.type.base

import ai.garrovio.core.graph.introspection.base.IntrospectionTypeKindProvider

/** Introspection of a value without properties (a primitive, an enum, an id, an expression). */
interface PrimitiveTypeIntrospection<out T> : IntrospectionTypeKindProvider<T> {
    /** Whether [value] is of this introspection's type (the class of its default, the enum of an enum default). */
    fun valueOfMyType(value: Any): Boolean = when (val d: Any? = defaultValue) {
        // A null default gives no class to test against, so no value matches.
        null -> false
        is Enum<*> -> value is Enum<*> && value.declaringJavaClass == d.declaringJavaClass
        else -> d::class.java.isInstance(value)
    }
}
