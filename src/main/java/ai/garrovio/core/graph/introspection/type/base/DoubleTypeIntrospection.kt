/*
 * Introspects Double values under type id Double, defaulting to 0.0.
 */
package ai.garrovio.core.graph.introspection.type.base

data object DoubleTypeIntrospection : PrimitiveTypeIntrospection<Double> {
    override val defaultValue: Double = 0.0
    override val typeId: String get() = "Double"
}
