/*
 * Represents a call of the named function with its argument expressions, printed as Name(a, b).
 */
package ai.garrovio.expressions.language.main

data class FunctionInvocation(val function: ReferenceName, val args: List<GarrovioExpression>) : GarrovioExpression {
    val functionName: String get() = function.name

    override fun toString(): String = args.joinToString(", ", "$functionName(", ")")
}
