/*
 * Lets ReferenceName and QualifiedReferenceName be handled through their shared name.
 */
package ai.garrovio.expressions.language.main

/** A reference by name: a column, a function name or an enum member. */
sealed interface NamedExpression : GarrovioExpression {
    val name: String
}
