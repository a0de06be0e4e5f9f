/*
 * Introspects Boolean values under type id Boolean, defaulting to false.
 */
package ai.garrovio.core.graph.introspection.type.base

data object BooleanTypeIntrospection : PrimitiveTypeIntrospection<Boolean> {
    override val defaultValue: Boolean = false
    override val typeId: String get() = "Boolean"
}
