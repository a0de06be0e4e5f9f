/*
 * Introspects String values under type id String, defaulting to an empty string.
 */
package ai.garrovio.core.graph.introspection.type.base

data object StringTypeIntrospection : PrimitiveTypeIntrospection<String> {
    override val defaultValue: String = ""
    override val typeId: String get() = "String"
}
