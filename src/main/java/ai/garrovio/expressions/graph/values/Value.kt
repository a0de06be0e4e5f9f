package ai.garrovio.expressions.graph.values

/** A constant value of an expression, serialized polymorphically (see the graph serializers module). */
interface Value
