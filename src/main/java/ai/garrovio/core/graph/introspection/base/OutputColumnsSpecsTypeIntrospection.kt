package ai.garrovio.core.graph.introspection.base

/** Introspection of the output column settings of split and extract nodes (array or a number of columns). */
interface OutputColumnsSpecsTypeIntrospection<T> : IntrospectionProvidesProperties<T>
