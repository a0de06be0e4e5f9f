/*
 * Turns a column, a filter kind and one or two value texts into a boolean filter, either as
 * expression source text or as a typed expression tree with a map that gives the type of each node
 * built. Negated kinds such as NotMissing, StringNotIs, StringNotContains and NE are built by
 * copying the call with the positive kind, building that, and wrapping the result in a not. Value
 * text becomes a constant of the column's type, or, for date and time columns, a from-parts call
 * text that the caller's parse function turns into an expression. Both builders return null when
 * the column expression is empty.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.tools.FormattingUtils
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.functions.datetime.DateFromPartsFunction
import ai.garrovio.expressions.functions.datetime.DateTimeFromPartsFunction
import ai.garrovio.expressions.functions.datetime.TimeFromPartsFunction
import ai.garrovio.expressions.functions.primitive.IsMissingFunction
import ai.garrovio.expressions.functions.primitive.IsNullFunction
import ai.garrovio.expressions.functions.string.CompareStringFunction
import ai.garrovio.expressions.functions.string.ContainsFunction
import ai.garrovio.expressions.functions.string.EndsWithStringFunction
import ai.garrovio.expressions.functions.string.StartsWithStringFunction
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.language.main.BinaryOperation
import ai.garrovio.expressions.language.main.BooleanConst
import ai.garrovio.expressions.language.main.FloatConst
import ai.garrovio.expressions.language.main.FunctionInvocation
import ai.garrovio.expressions.language.main.IntConst
import ai.garrovio.expressions.language.main.Null
import ai.garrovio.expressions.language.main.ReferenceName
import ai.garrovio.expressions.language.main.GarrovioExpression
import ai.garrovio.expressions.language.main.StringConst
import ai.garrovio.expressions.language.main.TypedEmpty
import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.expressions.language.main.UnaryOperation
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.tools.datetime.parseDate
import ai.garrovio.tools.datetime.parseDateTime
import ai.garrovio.tools.datetime.parseTime
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.language.And
import ai.garrovio.types.graph.expression.language.Eq
import ai.garrovio.types.graph.expression.language.Geq
import ai.garrovio.types.graph.expression.language.Gt
import ai.garrovio.types.graph.expression.language.Leq
import ai.garrovio.types.graph.expression.language.Lt
import ai.garrovio.types.graph.expression.language.Neq
import ai.garrovio.types.graph.expression.language.Not
import ai.garrovio.types.graph.field.CompiledField
import io.github.oshai.kotlinlogging.KotlinLogging
import korlibs.time.toDateComponents
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/***
 * A predefined function used to filter a column
 * @param columnToProcess the column to process
 * @param filterFunction the function used to filter the column
 * @param stringValueToCompare the value to compare with the column
 * @param additionalStringValueToCompare the additional value to compare with the column
 */
@Serializable
@SerialName("FilterFunctionCall")
data class FilterFunctionCall(val columnToProcess: ColumnReferenceExpression,
                              val filterFunction: FilterKind,
                              val stringValueToCompare: String = "",
                              val additionalStringValueToCompare: String = "" /* for between */
                              ): SupportsIntrospection, TypeKindProvider {

    /**
     * A getter, so it returns the FilterFunctionCallIntrospection object on every read rather than
     * storing it.
     */
    override val introspectionDescriptor: FilterFunctionCallIntrospection get() =  FilterFunctionCallIntrospection

    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type


    private companion object {
        /**
         * Used only by compileValue, to log a value that failed number parsing before the
         * exception is rethrown.
         */
        private val logger = KotlinLogging.logger {}
    }

    /**
     * Returns null when the column expression is empty. String kinds quote the value, numeric
     * kinds insert the value text unchanged, and date kinds write it as a from-parts call.
     */
    fun toExpressionString(): String? {
        // This check runs first, so every kind, including the negated ones built from copies,
        // yields null for an empty column expression.
        if (columnToProcess.expression.isEmpty())
            return null
        val lhv = columnToProcess.expression
        val rhv = stringValueToCompare
        // The escaped text is used only by the string kinds; numeric kinds insert the raw rhv, so
        // a value of 10 with GT on column price gives price > 10.
        val quotedRhv = StringUtils.escapeStringLiteral(rhv)
        val func = filterFunction
        return when (func) {
            FilterKind.Missing -> "${IsMissingFunction.name}($lhv)"
            FilterKind.NotMissing -> negatedExpressionString(FilterKind.Missing)
            FilterKind.IsTrue -> "$lhv == true"
            FilterKind.IsFalse -> "$lhv == false"
            FilterKind.StringIs -> "${CompareStringFunction.name}($lhv, \"${quotedRhv}\", false)"
            FilterKind.StringNotIs -> negatedExpressionString(FilterKind.StringIs)
            FilterKind.StartsWith -> "${StartsWithStringFunction.name}($lhv, \"${quotedRhv}\", false)"
            FilterKind.EndsWith -> "${EndsWithStringFunction.name}($lhv, \"${quotedRhv}\", false)"
            FilterKind.StringContains -> "${ContainsFunction.name}($lhv, \"${quotedRhv}\", false)"
            FilterKind.StringNotContains -> negatedExpressionString(FilterKind.StringContains)
            // Nulls are excluded explicitly, so a null column value never matches EQ; since NE is
            // the negation of the whole conjunction, a null column value does match NE.
            FilterKind.EQ -> "($lhv == $rhv) and !(${IsNullFunction.name}($lhv))"
            FilterKind.NE -> negatedExpressionString(FilterKind.EQ)
            // These four insert the value text as written and do not convert dates, unlike After
            // and Before below.
            FilterKind.GT -> "$lhv > $rhv"
            FilterKind.LT -> "$lhv < $rhv"
            FilterKind.GE -> "$lhv >= $rhv"
            FilterKind.LE -> "$lhv <= $rhv"
            // Both bounds are exclusive: for bounds 1 and 5, a column value of 1 or 5 fails. Each
            // bound goes through dateTimeValue, so non-date text is inserted unchanged.
            FilterKind.Between -> "$lhv > ${dateTimeValue(rhv)} and $lhv < ${dateTimeValue(additionalStringValueToCompare)}"
            FilterKind.DateTimeIs -> "$lhv == ${dateTimeValue(rhv)}"
            FilterKind.DateTimeNotIs -> "$lhv != ${dateTimeValue(rhv)}"
            FilterKind.After -> "$lhv > ${dateTimeValue(rhv)}"
            FilterKind.Before -> "$lhv < ${dateTimeValue(rhv)}"
        }
    }

    /**
     * Date, datetime or time text as the from-parts call that builds it, read as the first of
     * the three types it parses as; other text is kept as written.
     */
    private fun dateTimeValue(value: String): String =
        listOf(PrimitiveType.Date, PrimitiveType.DateTime, PrimitiveType.Time).firstNotNullOfOrNull { fromPartsCall(value, it) } ?: value

    /**
     * The from-parts function call that builds [value] as a value of [type]; null when the text
     * does not parse as that type or the type is not Date, Time or DateTime.
     */
    private fun fromPartsCall(value: String, type: FieldType): String? = when (type) {
        PrimitiveType.Date -> value.parseDate()?.let { DateFromPartsFunction.buildFunctionExpression(it.year, it.month1, it.day) }
        PrimitiveType.Time -> value.parseTime()?.let { TimeFromPartsFunction.buildFunctionExpression(it.hour, it.minute, it.second) }
        // The first component of the destructured result is ignored; the next six supply year
        // through seconds in that order.
        PrimitiveType.DateTime -> value.parseDateTime()?.toDateComponents()?.let { (_, year, month, day, hours, minutes, seconds) ->
            DateTimeFromPartsFunction.buildFunctionExpression(year, month, day, hours, minutes, seconds)
        }
        else -> null
    }
    /**
     * Null text, as judged by FormattingUtils.isGarrovioNull, becomes Null.empty for every type
     * but String; for String columns it stays a string constant. A Float value that does not parse
     * becomes NaN, and an Integer value that does not parse becomes an IntConst holding null, so
     * neither throws. Boolean is true only when toBoolean accepts the text, which is "true" in any
     * case; any other text gives false. Types other than these five throw IllegalStateException.
     */
    private fun toTypeOrNull(value: String, fieldType: FieldType): GarrovioExpression {
        return when {
            FormattingUtils.isGarrovioNull(value) && fieldType != PrimitiveType.String -> Null.empty
            fieldType == PrimitiveType.String -> StringConst(value)
            fieldType == PrimitiveType.Float -> FloatConst(try {
                value.toDouble()
            } catch (e: Exception) {
                Double.NaN
            })
            fieldType == PrimitiveType.Integer -> IntConst(try {
                value.toLong()
            } catch (e: Exception) {
                null
            })
            fieldType == PrimitiveType.Boolean -> if (value.toBoolean()) BooleanConst.emptyTrue else BooleanConst.emptyFalse
            else -> throw IllegalStateException("Type $fieldType not supported")
        }
    }
    /**
     * resolveName maps the column name to its compiled field, and a null result makes the whole
     * call return null. runParse is used only for date, time and datetime values, to parse the
     * from-parts call text. Every node built here is recorded in exprTypes, and the returned map
     * adds the top node as Boolean.
     */
    fun toGarrovioExpression(
        resolveName: (String) -> CompiledField?,
        runParse: (String) -> DeclaredValueExpression
    ): TypedGarrovioExpression? {
        if (columnToProcess.expression.isEmpty())
            return null
        val column = resolveName(columnToProcess.columnName) ?: return null
        // The shared true and false constants are typed up front because the boolean and string
        // kinds reuse them as operands.
        val exprTypes = mutableMapOf<GarrovioExpression, ExpressionType>()
        exprTypes[BooleanConst.emptyTrue] = PrimitiveType.Boolean
        exprTypes[BooleanConst.emptyFalse] = PrimitiveType.Boolean
        val columnType = column.type
        // A local function, so the value text is compiled only by kinds that use it; Missing,
        // IsTrue and IsFalse never parse it and cannot throw on a blank or bad value.
        fun rhv(): GarrovioExpression = compileValue(columnType, runParse, exprTypes, stringValueToCompare)
        // The reference uses the resolved field's name, not columnToProcess.expression.
        val lhv = reference(column.name)
        exprTypes[lhv] = columnType
        val func = filterFunction
        val garrovioExpression = when (func) {
            FilterKind.Missing -> FunctionInvocation(
                reference(IsMissingFunction.name),
                listOf(lhv)
            )
            // Negated kinds build the positive kind on a copy, which resolves the column again
            // with its own type map; negatedGarrovioExpression merges that map into this one.
            FilterKind.NotMissing -> negatedGarrovioExpression(resolveName, runParse, exprTypes, FilterKind.Missing)
            FilterKind.IsTrue -> BinaryOperation(lhv, BooleanConst.emptyTrue, Eq)
            FilterKind.IsFalse -> BinaryOperation(lhv, BooleanConst.emptyFalse, Eq)
            FilterKind.StringIs -> FunctionInvocation(
                reference(CompareStringFunction.name),
                listOf(lhv, rhv(), BooleanConst.emptyFalse)
            )
            FilterKind.StringNotIs -> negatedGarrovioExpression(
                resolveName,
                runParse,
                exprTypes,
                FilterKind.StringIs
            )
            FilterKind.StartsWith -> FunctionInvocation(
                reference(StartsWithStringFunction.name),
                listOf(lhv, rhv(), BooleanConst.emptyFalse)
            )
            FilterKind.EndsWith -> FunctionInvocation(
                reference(EndsWithStringFunction.name),
                listOf(lhv, rhv(), BooleanConst.emptyFalse)
            )
            FilterKind.StringContains -> FunctionInvocation(
                reference(ContainsFunction.name),
                listOf(lhv, rhv(), BooleanConst.emptyFalse)
            )
            FilterKind.StringNotContains -> negatedGarrovioExpression(
                resolveName,
                runParse,
                exprTypes,
                FilterKind.StringContains
            )
            // Both inner operands are typed Boolean here; the And node on top gets its type from
            // the final map built at the return.
            FilterKind.EQ -> BinaryOperation(
                BinaryOperation(lhv, rhv(), Eq).also {
                    exprTypes[it] =
                        PrimitiveType.Boolean
                },
                UnaryOperation(
                    FunctionInvocation(reference(IsNullFunction.name), listOf(lhv)),
                    Not
                ).also { exprTypes[it] = PrimitiveType.Boolean },
                And
            )
            FilterKind.NE -> negatedGarrovioExpression(resolveName, runParse, exprTypes, FilterKind.EQ)
            // For date and time columns rhv() is a parsed from-parts expression; for other columns
            // it is a constant of the column's type, so GT on a String column compares against a
            // string constant.
            FilterKind.GT -> BinaryOperation(lhv, rhv(), Gt)
            FilterKind.LT -> BinaryOperation(lhv, rhv(), Lt)
            FilterKind.GE -> BinaryOperation(lhv, rhv(), Geq)
            FilterKind.LE -> BinaryOperation(lhv, rhv(), Leq)
            // rhv() gives the lower bound and additionalStringValueToCompare the upper bound; both
            // comparisons are strict.
            FilterKind.Between -> BinaryOperation(
                BinaryOperation(lhv, rhv(), Gt).also {
                    exprTypes[it] =
                        PrimitiveType.Boolean
                },
                BinaryOperation(
                    lhv,
                    compileValue(
                        columnType,
                        runParse,
                        exprTypes,
                        additionalStringValueToCompare
                    ),
                    Lt
                ).also { exprTypes[it] = PrimitiveType.Boolean },
                And
            )
            FilterKind.DateTimeIs -> BinaryOperation(lhv, rhv(), Eq)
            FilterKind.DateTimeNotIs -> BinaryOperation(lhv, rhv(), Neq)
            FilterKind.After -> BinaryOperation(lhv, rhv(), Gt)
            FilterKind.Before -> BinaryOperation(lhv, rhv(), Lt)
        } ?: return null
        // exprTypes plus a pair creates a new map, so the top node's Boolean entry is not written
        // back into exprTypes.
        return TypedGarrovioExpression(
            garrovioExpression,
            exprTypes + (garrovioExpression to PrimitiveType.Boolean)
        )
    }

    private fun negatedExpressionString(filterKind: FilterKind): String {
        // Only the kind changes in the copy, so column and values carry over; the copy cannot
        // return null here because the outer call already returned null for an empty column
        // expression.
        return "!(${copy(filterFunction = filterKind).toExpressionString()})"
    }

    private fun compileValue(
        columnType: FieldType,
        runParse: (String) -> DeclaredValueExpression,
        exprTypes: MutableMap<GarrovioExpression, ExpressionType>,
        stringValueToCompare: String
    ): GarrovioExpression {
        // Text that does not parse as the column's date, time or datetime type throws
        // IllegalStateException instead of falling back to raw text, unlike dateTimeValue in the
        // string builder.
        if (columnType == PrimitiveType.Date || columnType == PrimitiveType.Time || columnType == PrimitiveType.DateTime) {
            val functionExpression = when (columnType) {
                PrimitiveType.Date -> fromPartsCall(stringValueToCompare, columnType) ?: throw IllegalStateException("Can't parse date string: $stringValueToCompare")
                PrimitiveType.Time -> fromPartsCall(stringValueToCompare, columnType) ?: throw IllegalStateException("Can't parse time string: $stringValueToCompare")
                PrimitiveType.DateTime -> fromPartsCall(stringValueToCompare, columnType) ?: throw IllegalStateException("Can't parse dateTime string: $stringValueToCompare")
                else -> throw IllegalStateException("Type $columnType not supported")
            }
            val parseResult = runParse(functionExpression)
            // If parsing yields no expression, TypedEmpty is used, and its expression and types
            // are merged in its place.
            val typedExpression = parseResult.parsedExpression ?: TypedEmpty
            exprTypes.putAll(typedExpression.exprTypes)
            return typedExpression.expression
        }
        // Non-date columns become a constant registered under the column's own type.
        return try {
            val constExpression = toTypeOrNull(stringValueToCompare, columnType)
            exprTypes[constExpression] = columnType
            constExpression
        } catch (e: NumberFormatException) {
            logger.error { "Error parsing $stringValueToCompare to $columnType" }
            throw e
        }
    }

    private fun negatedGarrovioExpression(
        resolveName: (String) -> CompiledField?,
        runParse: (String) -> DeclaredValueExpression,
        exprTypes: MutableMap<GarrovioExpression, ExpressionType>,
        filterKind: FilterKind
    ): GarrovioExpression? {
        // Building the positive kind on a copy reuses the same resolver and parser, so column
        // resolution and value parsing behave as for the positive kind.
        val arg = copy(filterFunction = filterKind).toGarrovioExpression(resolveName, runParse) ?: return null
        exprTypes.putAll(arg.exprTypes)
        // The Not node itself is not added to exprTypes; when it is the top node, the caller types
        // it as Boolean.
        return UnaryOperation(arg.expression, Not)
    }

    /**
     * Column names and function names both become references through this helper, with the same
     * fixed extra arguments.
     */
    private fun reference(name: String) = ReferenceName(name, -1, -1, false)

}
