/*
 * Walks a parsed filter formula inside a CommitScope and opens a nested element scope for each
 * part of its introspection descriptor, so that highlights attach to the matching spot. A formula
 * is a first condition group plus indexed additional groups joined by logic operators, and each
 * group is a first filter function call plus indexed additional calls joined the same way. For
 * each call the column expression is compiled first, and its resolved type is then handed to the
 * filter-kind check, so that order must hold. The type check maps each family of filter kinds to
 * accepted primitive types, and date and time constants are judged by which parts-function they
 * invoke.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.highlighter.DateTimeConstantExpected
import ai.garrovio.core.highlighter.InvalidFilterOperation
import ai.garrovio.core.highlighter.NumberConstantExpected
import ai.garrovio.expressions.functions.datetime.DateFromPartsFunction
import ai.garrovio.expressions.functions.datetime.DateTimeFromPartsFunction
import ai.garrovio.expressions.functions.datetime.TimeFromPartsFunction
import ai.garrovio.expressions.language.main.FloatConst
import ai.garrovio.expressions.language.main.FunctionInvocation
import ai.garrovio.expressions.language.main.IntConst
import ai.garrovio.expressions.parser.domain.parsed.factory.ExpressionParsedFactory
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils.isConvertibleTo
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType

object FilterCompiler {
    /**
     * skipContents and allowEmpty pass unchanged down to every filter function call, and each
     * additional group is wrapped in indexScope so its highlights are keyed by its position in the
     * list.
     */
    fun CommitScope.compileFilterFormula(
        filterInvocation: FilterFormula,
        skipContents: Boolean = false,
        allowEmpty: Boolean = false,
    ) {
        elementScope(filterInvocation.introspectionDescriptor.newFirstElement) {
            compileConditionGroup(filterInvocation.newFirstElement, skipContents, allowEmpty)
        }
        elementScope(filterInvocation.introspectionDescriptor.additionalElements) {
            filterInvocation.additionalElements.forEachIndexed { index, additionalElement ->
                indexScope(index) {
                    val (op, newElement) = additionalElement
                    elementScope(additionalElement.introspectionDescriptor.logicOp) {
                        compileKind(op)
                    }
                    elementScope(additionalElement.introspectionDescriptor.newElement) {
                        compileConditionGroup(newElement, skipContents, allowEmpty)
                    }
                }
            }
        }
    }

    /**
     * Mirrors the formula walk one level down, with the same scope nesting: first element, then
     * each indexed additional element with its operator before its call.
     */
    @JvmName("compileConditionGroup")
    private fun CommitScope.compileConditionGroup(
        group: ConditionGroup,
        skipContents: Boolean = false,
        allowEmpty: Boolean = false,
    ) {
        with(group) {
            elementScope(introspectionDescriptor.firstElement) {
                compileFilterFunctionCall(firstElement, skipContents, allowEmpty)
            }
            elementScope(introspectionDescriptor.additionalElements) {
                additionalElements.forEachIndexed { index, additionalElement ->
                    indexScope(index) {
                        val (op, element) = additionalElement
                        elementScope(additionalElement.introspectionDescriptor.logicOp) {
                            compileKind(op)
                        }
                        elementScope(additionalElement.introspectionDescriptor.element) {
                            compileFilterFunctionCall(element, skipContents, allowEmpty)
                        }
                    }
                }
            }
        }
    }

    fun CommitScope.compileFilterFunctionCall(
        filterFunctionCall: FilterFunctionCall,
        skipContents: Boolean = false,
        allowEmpty: Boolean = false,
    ) {
        with(filterFunctionCall) {
            // Inside the block, the name still refers to the call's own column property, because a
            // local is not visible in its own initializer. After this line it names the compiled
            // result, which is null when skipContents is set.
            val columnToProcess = elementScope(
                introspectionDescriptor.columnToProcess,
                currentResolveContext,
            ) {
                if (skipContents) null else compileColumnExpression(columnToProcess, allowEmpty)
            }

            elementScope(
                introspectionDescriptor.filterFunction, currentResolveContext
            ) {
                if (!skipContents) {
                    // When the compiled column is missing or its type is not a FieldType,
                    // columnType stays null and compileFilterKind records the kind without any
                    // checks.
                    val type = columnToProcess?.parsedExpression?.type
                    val columnType = if (type is FieldType) type else null
                    compileFilterKind(filterFunction, columnType, filterFunctionCall)
                }
            }
            elementScope(
                introspectionDescriptor.stringValueToCompare, currentResolveContext
            ) { if (skipContents) null else compileString(stringValueToCompare) }

            elementScope(
                introspectionDescriptor.additionalStringValueToCompare, currentResolveContext
            ) { if (skipContents) null else compileString(additionalStringValueToCompare) }
        }
    }

    // Highlights a filter kind that doesn't fit the column type, along with malformed comparison constants
    @JvmName("compileFilterKind")
    private fun CommitScope.compileFilterKind(
        filterKind: FilterKind,
        columnType: FieldType?,
        containingElement: FilterFunctionCall,
    ) {
        // Constants are checked whenever the column type is known, and the mismatch highlight is
        // added when the kind does not fit it; an unknown type passes without any check.
        if (columnType != null) {
            // Only this first value feeds the number check and the mismatch highlight; the
            // additional value is read only for two-argument datetime kinds.
            val stringValueToCompare = containingElement.stringValueToCompare
            when {
                // The first matching branch wins, so a kind listed in several families is checked
                // only under the earliest one here.
                filterKind in FilterKind.stringFilters -> {
                    /* nothing */
                }

                filterKind in FilterKind.datetimeFilters -> {
                    dateTimeValueFits(stringValueToCompare, columnType)
                    // Kinds in twoArgFilters carry a second constant, and it is held to the same
                    // date and time rule as the first.
                    if (filterKind in FilterKind.twoArgFilters) {
                        dateTimeValueFits(containingElement.additionalStringValueToCompare, columnType)
                    }
                }

                filterKind in FilterKind.numberFilters -> {
                    // The constant is parsed as an expression, and only a bare int or float
                    // literal passes. A function call, an identifier or text that parses to
                    // anything else gets NumberConstantExpected.
                    when (ExpressionParsedFactory.parse(stringValueToCompare, currentResolveContext, functionsTable).result) {
                        is IntConst, is FloatConst -> {
                            /* nothing */
                        }

                        else -> {
                            addHighlighterToScope(NumberConstantExpected(stringValueToCompare))
                        }
                    }
                }
            }
            // This runs apart from the constant checks above, so one call can receive both a
            // constant highlight and a mismatch highlight.
            if (!filterKind.typeFits(columnType)) {
                addHighlighterToScope(InvalidFilterOperation(filterKind, columnType, stringValueToCompare))
            }
        }
        // The kind itself is compiled whether or not the column type was known.
        compileKind(filterKind)
    }

    private fun FilterKind.typeFits(type: FieldType): Boolean {
        // A null list means the kind has no type constraint. For example, a datetime kind on a
        // Date column fits because Date is listed, while IsTrue on a String column fails unless
        // String converts to Boolean.
        val expectedType: List<PrimitiveType>? = when {
            this in FilterKind.stringFilters -> listOf(PrimitiveType.String)
            this in FilterKind.datetimeFilters -> listOf(
                PrimitiveType.DateTime,
                PrimitiveType.Time,
                PrimitiveType.Date,
            )

            this in FilterKind.numberFilters -> listOf(PrimitiveType.Float)
            this == FilterKind.IsTrue || this == FilterKind.IsFalse -> listOf((PrimitiveType.Boolean))
            else -> null
        }
        // Any one convertible entry is enough, and kinds with no expected list always fit.
        return expectedType == null || expectedType.any { type.isConvertibleTo(it) }
    }

    /**
     * Values that do not parse to a function invocation, such as literals, always count as
     * fitting. Only parts-function calls are matched against the column type, and FieldType values
     * other than the three listed primitives accept any function.
     */
    private fun CommitScope.dateTimeValueFits(value: String, columnType: FieldType?) {
        val valueFits = when (val p =
            ExpressionParsedFactory.parse(value, currentResolveContext, functionsTable).result) {
            is FunctionInvocation -> when (columnType) {
                // Date and DateTime columns accept the same two functions. For example, a
                // TimeFromParts call against a Date column gives valueFits false.
                null -> p.functionName == DateFromPartsFunction.name || p.functionName == DateTimeFromPartsFunction.name || p.functionName == TimeFromPartsFunction.name
                PrimitiveType.Date -> p.functionName == DateFromPartsFunction.name || p.functionName == DateTimeFromPartsFunction.name
                PrimitiveType.Time -> p.functionName == TimeFromPartsFunction.name
                PrimitiveType.DateTime -> p.functionName == DateFromPartsFunction.name || p.functionName == DateTimeFromPartsFunction.name
                else -> true
            }

            else -> true
        }
        // The highlight carries the raw constant text as written in the filter.
        if (!valueFits) {
            addHighlighterToScope(DateTimeConstantExpected(value))
        }
    }
}
