/*
 * Introspects Int values under type id Int, defaulting to 0.
 */
package ai.garrovio.core.graph.introspection.type.base

data object IntTypeIntrospection : PrimitiveTypeIntrospection<Int> {
    override val defaultValue: Int = 0
    override val typeId: String get() = "Int"
}
