/*
 * Decides which expression and column types fit together: canBeUnitedWith is the lossless widening
 * rule, and calculateCommonType, fits and isStrictlyConvertibleTo all build on it. isConvertibleTo
 * is looser, matching whole number or date families after reducing semantic types to their
 * primitive. The only state is the two fixed sets below.
 */
package ai.garrovio.expressions.type.utils

import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.NullType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.SemanticType

/** Rules between types: which values fit where, and the common type of two columns. */
object ExpressionTypeUtils {
    /**
     * Used by isNumeric and isConvertibleTo, always after primitive(), so a semantic type over
     * Integer also counts as numeric.
     */
    private val numeric = setOf(PrimitiveType.Integer, PrimitiveType.Float)
    private val dates = setOf(PrimitiveType.Date, PrimitiveType.DateTime)

    /** The primitive a type is stored as (a semantic type's underlying primitive). */
    fun ExpressionType.primitive(): ExpressionType = if (this is SemanticType) underlyingPrimitive else this

    fun ExpressionType.isNumeric(): Boolean = primitive() in numeric

    /**
     * True when a column of this type can be stored in a column of [other] without loss: the same
     * type, Integer into Float, Date into DateTime, a semantic type into its primitive, arrays of
     * such elements (an unknown element fits any).
     */
    fun FieldType.canBeUnitedWith(other: FieldType): Boolean = when {
        this == other -> true
        this == PrimitiveType.Integer && other == PrimitiveType.Float -> true
        this == PrimitiveType.Date && other == PrimitiveType.DateTime -> true
        // A semantic type fits wherever its primitive fits. The reverse, a primitive into a
        // semantic type, falls to false unless the two are equal.
        this is SemanticType -> underlyingPrimitive.canBeUnitedWith(other)
        this is ArrayType && other is ArrayType ->
            elementType == null || other.elementType == null || elementType!!.canBeUnitedWith(other.elementType!!)
        else -> false
    }

    /** True when values of this type can be compared or converted as [t] (number with number, date with datetime). */
    fun FieldType.isConvertibleTo(t: PrimitiveType): Boolean {
        val p = primitive()
        // && binds tighter than ||, so these are three alternatives: Integer with Float is true,
        // while Date with Integer is false.
        return p == t || p in numeric && t in numeric || p in dates && t in dates
    }

    /**
     * Same rule as canBeUnitedWith, in plain function form.
     */
    fun isStrictlyConvertibleTo(from: FieldType, to: FieldType): Boolean = from.canBeUnitedWith(to)

    /** The narrowest type holding both, null when there is none; a null side yields the other. */
    fun calculateCommonType(a: FieldType?, b: FieldType?): FieldType? = when {
        a == null -> b
        b == null -> a
        // Returns the wider side: for (Integer, Float), Integer fits Float, so Float comes back;
        // for (Float, Integer), the next branch returns Float.
        a.canBeUnitedWith(b) -> b
        b.canBeUnitedWith(a) -> a
        // Reached only when neither side fits the other; retries on the primitives, so the result
        // loses the semantic type.
        a is SemanticType || b is SemanticType -> calculateCommonType(a.primitive() as FieldType, b.primitive() as FieldType)
        // Element types are joined recursively: arrays of Integer and Float give an array of
        // Float, and elements with no common type give null.
        a is ArrayType && b is ArrayType -> calculateCommonType(a.elementType, b.elementType)?.let { ArrayType(it) }
        else -> null
    }

    /** True when a value of type [actual] is accepted where [expected] is required. */
    fun fits(actual: ExpressionType, expected: ExpressionType): Boolean = when {
        // Any on either side, or a Null actual, is always accepted; other non-field types need
        // exact equality.
        expected == AnyType || actual == AnyType || actual == NullType || actual == expected -> true
        actual is FieldType && expected is FieldType -> actual.canBeUnitedWith(expected)
        else -> false
    }
}
