/*
 * Walks an expression tree once, recording each node's type in a map that resolveAll returns
 * together with the tree. Constants type themselves, names go through the additional fields and
 * then the context, calls go through the function provider, and operators combine the primitive
 * forms of their operands' types. Every error is both kept and sent to the highlighters. A null
 * type marks a failed subtree, and its parents then return null without another report. The
 * columns read, row-number use and reads outside aggregates collect in fields that the caller
 * reads after resolveAll.
 */
package ai.garrovio.expressions.type

import ai.garrovio.core.highlighter.ExpressionTypeMismatch
import ai.garrovio.core.highlighter.Highlighter
import ai.garrovio.core.highlighter.InvalidType
import ai.garrovio.core.highlighter.NoAggregationExpected
import ai.garrovio.core.highlighter.NodeHighlighters
import ai.garrovio.core.highlighter.SystemFunctionNotAllowed
import ai.garrovio.core.highlighter.UnknownColumnError
import ai.garrovio.core.highlighter.UnknownFunctionError
import ai.garrovio.core.highlighter.WrongFunctionArguments
import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.expressions.functions.FunctionDeclaration.Companion.DATES
import ai.garrovio.expressions.functions.FunctionDeclaration.Companion.ORDERED
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.functions.aggregation.AggregationFunctionDeclaration
import ai.garrovio.expressions.functions.primitive.RowNumFunction
import ai.garrovio.expressions.language.main.BinaryOperation
import ai.garrovio.expressions.language.main.BooleanConst
import ai.garrovio.expressions.language.main.Empty
import ai.garrovio.expressions.language.main.FloatConst
import ai.garrovio.expressions.language.main.FunctionInvocation
import ai.garrovio.expressions.language.main.GarrovioExpression
import ai.garrovio.expressions.language.main.IntConst
import ai.garrovio.expressions.language.main.NamedExpression
import ai.garrovio.expressions.language.main.Null
import ai.garrovio.expressions.language.main.QualifiedReferenceName
import ai.garrovio.expressions.language.main.ReferenceName
import ai.garrovio.expressions.language.main.StringConst
import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.expressions.language.main.UnaryOperation
import ai.garrovio.expressions.resolve.AdditionalFields
import ai.garrovio.expressions.resolve.ExpressionResolveContext
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.result.ResolveStatus
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils.isNumeric
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils.primitive
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.EnumName
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.NullType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.language.And
import ai.garrovio.types.graph.expression.language.Div
import ai.garrovio.types.graph.expression.language.Eq
import ai.garrovio.types.graph.expression.language.Minus
import ai.garrovio.types.graph.expression.language.Mod
import ai.garrovio.types.graph.expression.language.Mul
import ai.garrovio.types.graph.expression.language.Neg
import ai.garrovio.types.graph.expression.language.Neq
import ai.garrovio.types.graph.expression.language.Not
import ai.garrovio.types.graph.expression.language.Or
import ai.garrovio.types.graph.expression.language.Plus
import ai.garrovio.types.identifiers.pointers.PathIdentity

/**
 * Types every node of an expression tree in [context]: names against its columns, calls through
 * [functionsTable], operators by their operands. Problems are kept in [errors] and reported to
 * [nodeHighlighters] at [nodeId]; a node whose type cannot be known gets none (and its parents
 * neither, without a second report). Also collects the input columns read ([dependsOn]) and the
 * use of the row number.
 */
class AllTypesResolver(
    val functionsTable: FunctionDeclarationProvider,
    val context: ResolveContext,
    val nodeHighlighters: NodeHighlighters?,
    val nodeId: PathIdentity,
    private val allowSystemFunction: Boolean = false,
    private val allowAggregations: Boolean = false,
    private val additionalFields: AdditionalFields? = null,
) {
    /**
     * Unlike the type map, errors, dependsOn and the flags are not reset by resolveAll, so they
     * hold everything since the resolver was constructed.
     */
    val errors = ArrayList<Highlighter>()
    /**
     * Ordered by first read and free of duplicates, so a column read twice appears once.
     */
    val dependsOn = LinkedHashSet<String>()
    /**
     * Set as soon as a call resolves to RowNumFunction, even if its arguments then fail to type.
     */
    var hasRowNum = false
        private set

    /** True when a column is read outside any aggregate call. */
    var readsColumnOutsideAggregation = false
        private set

    /**
     * The number of enclosing aggregate calls at the current node; zero means the node is outside
     * every aggregate.
     */
    private var aggregationDepth = 0
    /**
     * Filled by typeOf for each node that gets a type; untyped nodes are absent.
     */
    private var types = HashMap<GarrovioExpression, ExpressionType>()

    private fun report(highlighter: Highlighter) {
        errors += highlighter
        nodeHighlighters?.addHighlighter(nodeId, highlighter)
    }

    /**
     * The type of the column (or enum member) [expr] names, null when it does not resolve
     * (reported). In an expression context made with isColumnReference, the column must also be
     * of the context's expected type.
     */
    fun resolveReference(expr: NamedExpression): ExpressionType? = typeOf(expr)?.also {
        // Only a context built as a column reference adds this check. The type is returned even
        // after the mismatch is reported.
        if (context is ExpressionResolveContext && context.isColumnReference && !ExpressionTypeUtils.fits(it, context.expectedType))
            report(ExpressionTypeMismatch(context.expectedType.toString(), it.toString()))
    }

    /** [expr] with the type of each of its nodes; its own type is [TypedGarrovioExpression.type]. */
    fun resolveAll(expr: GarrovioExpression): TypedGarrovioExpression {
        // A fresh map for each call, so types from an earlier expression never appear in this
        // result.
        types = HashMap()
        // The return value is dropped because the root's type is stored in the map with the
        // others.
        typeOf(expr)
        return TypedGarrovioExpression(expr, types)
    }

    /**
     * The when covers every node kind. Nodes that get no type are left out of the map.
     */
    private fun typeOf(expr: GarrovioExpression): ExpressionType? = when (expr) {
        // Empty has no type and reports nothing, so a tree containing it leaves its parents
        // untyped without any error.
        Empty -> null
        is StringConst -> PrimitiveType.String
        is IntConst -> PrimitiveType.Integer
        is FloatConst -> PrimitiveType.Float
        is BooleanConst -> PrimitiveType.Boolean
        is Null -> NullType
        is ReferenceName -> column(expr.name, expr.name)
        is QualifiedReferenceName -> qualified(expr)
        is FunctionInvocation -> call(expr)
        is BinaryOperation -> binary(expr)
        is UnaryOperation -> unary(expr)
    }?.also { types[expr] = it }

    /**
     * shown is the text used in the error, so a qualified name is reported as it was written.
     */
    private fun column(name: String, shown: String): ExpressionType? {
        // Names produced earlier in the node win. They are not added to dependsOn and do not count
        // as reads outside aggregation.
        additionalFields?.fields?.get(name)?.let { return it.type }
        val resolved = context.resolveName(name)
        val field = resolved.resolvedTo?.target
        // A non-OK status and an OK result without a target both count as unresolved.
        if (resolved.status != ResolveStatus.OK || field == null) {
            // A replaced input column, held as a null entry, that the context cannot resolve still
            // types as AnyType instead of raising an error.
            if (additionalFields?.fields?.containsKey(name) == true) return AnyType
            report(UnknownColumnError(shown))
            return null
        }
        // The field's own name is recorded, which can differ from the written text; for example,
        // t.price behind alias t records price.
        dependsOn += field.name
        // A single read at depth zero marks the whole expression; for example, price in price +
        // agg(qty) sets this flag.
        if (aggregationDepth == 0) readsColumnOutsideAggregation = true
        return field.type
    }

    private fun qualified(expr: QualifiedReferenceName): ExpressionType? {
        // A qualifier that matches an enum type's name makes the node an enum member, so such a
        // qualifier never reaches column lookup. Any other qualifier is joined to the name, as in
        // t.price, and looked up as a column.
        val enum = EnumType.entries.firstOrNull { it.name == expr.qualifier.name }
            ?: return column("${expr.qualifier.name}.${expr.name}", expr.toString())
        // The qualifier node is typed EnumName even when the member turns out to be invalid.
        types[expr.qualifier] = EnumName
        if (expr.name !in enum.values) {
            report(InvalidType("${expr.name} is not a value of ${enum.name}"))
            return null
        }
        // A valid member's type is the enum type itself.
        return enum
    }

    private fun call(expr: FunctionInvocation): ExpressionType? {
        val declaration = functionsTable.getFunction(expr.functionName)
        if (declaration == null) {
            // Arguments are still typed, so their own errors and dependencies are collected before
            // the unknown-function error.
            expr.args.forEach { typeOf(it) }
            report(UnknownFunctionError(expr.functionName))
            return null
        }
        // A disallowed system function is reported, but typing continues, so the call can still
        // get a type.
        if (declaration.isSystemFunction() && !allowSystemFunction) report(SystemFunctionNotAllowed(declaration.name))
        if (declaration is RowNumFunction) hasRowNum = true
        val aggregate = declaration is AggregationFunctionDeclaration
        if (aggregate) {
            // An aggregate is rejected when aggregations are off or when it sits inside another
            // aggregate; in agg(agg(x)) with aggregations allowed, only the inner call is
            // reported.
            if (!allowAggregations || aggregationDepth > 0) report(NoAggregationExpected)
            aggregationDepth++
        }
        // The finally restores the depth even if typing an argument throws, so later columns are
        // not wrongly counted as inside an aggregate.
        val argTypes = try {
            expr.args.map { typeOf(it) }
        } finally {
            if (aggregate) aggregationDepth--
        }
        // Any untyped argument makes the whole call untyped without a further report.
        if (argTypes.any { it == null }) return null
        // A null from resolveReturnType means the argument types fit no signature. The message
        // shows the expected signature and the types given.
        return declaration.resolveReturnType(argTypes.filterNotNull()) ?: run {
            report(WrongFunctionArguments(declaration.name, "expects ${declaration.getSignature().text}, got (${argTypes.joinToString()})"))
            null
        }
    }

    /**
     * Both operands are typed before either is checked, so errors from both sides get reported.
     */
    private fun binary(expr: BinaryOperation): ExpressionType? {
        val left = typeOf(expr.left)
        val right = typeOf(expr.right)
        if (left == null || right == null) return null
        val l = left.primitive()
        val r = right.primitive()
        // AnyType or NullType on either side makes the operator permissive, and most checks below
        // then pass.
        val loose = l == AnyType || r == AnyType || l == NullType || r == NullType
        val result: ExpressionType? = when (val op = expr.op) {
            // And and Or need each side to be Boolean, AnyType or NullType, so 1 AND true fails.
            And, Or -> PrimitiveType.Boolean.takeIf { (l == PrimitiveType.Boolean || l == AnyType || l == NullType) && (r == PrimitiveType.Boolean || r == AnyType || r == NullType) }
            // Equality passes for permissive operands, types that unite, or two types from DATES.
            Eq, Neq -> PrimitiveType.Boolean.takeIf { loose || FunctionDeclaration.unite(l, r) != null || l in DATES && r in DATES }
            // Plus adds numbers and joins two strings. With a permissive side it keeps the united
            // type only if that is AnyType, NullType, numeric or String. String + Integer is
            // rejected.
            Plus -> when {
                l.isNumeric() && r.isNumeric() -> FunctionDeclaration.unite(l, r)
                l == PrimitiveType.String && r == PrimitiveType.String -> PrimitiveType.String
                loose -> FunctionDeclaration.unite(l, r)?.takeIf { it == AnyType || it == NullType || it.isNumeric() || it == PrimitiveType.String }
                else -> null
            }
            // These operators accept permissive operands or two numeric ones; arithmetic then
            // picks the result type.
            Minus, Mul, Mod -> if (loose || l.isNumeric() && r.isNumeric()) arithmetic(l, r) else null
            // Division always yields Float when it is allowed, so Integer / Integer is Float.
            Div -> if (loose || l.isNumeric() && r.isNumeric()) PrimitiveType.Float else null
            else -> PrimitiveType.Boolean.takeIf { // <, >, <=, >=
                loose || l.isNumeric() && r.isNumeric() || l == r && l in ORDERED || l in DATES && r in DATES
            }.also { if (it == null) return mismatch("compare", op.symbol, left, right) }
        }
        // Comparisons report their own mismatch with the verb compare inside the when. Every other
        // failing operator reaches this line and reports with apply.
        return result ?: mismatch("apply", expr.op.symbol, left, right)
    }

    /**
     * Both sides numeric gives their united type. Otherwise the numeric side's type is kept, so
     * Integer - Any is Integer, and Any * Null is AnyType.
     */
    private fun arithmetic(l: ExpressionType, r: ExpressionType): ExpressionType =
        if (l.isNumeric() && r.isNumeric()) FunctionDeclaration.unite(l, r)!! else if (l.isNumeric()) l else if (r.isNumeric()) r else AnyType

    /**
     * Always returns null, so callers can return its result directly.
     */
    private fun mismatch(verb: String, symbol: String, left: ExpressionType, right: ExpressionType): ExpressionType? {
        report(InvalidType("Cannot $verb '$symbol' to $left and $right"))
        return null
    }

    private fun unary(expr: UnaryOperation): ExpressionType? {
        // An untyped operand makes the operation untyped without a second report.
        val operand = typeOf(expr.operand) ?: return null
        val p = operand.primitive()
        val loose = p == AnyType || p == NullType
        val result = when (expr.op) {
            Not -> PrimitiveType.Boolean.takeIf { loose || p == PrimitiveType.Boolean }
            // Negation keeps a numeric type, so -Float is Float. A permissive operand gives
            // AnyType, so -null is AnyType, not NullType.
            Neg -> (if (loose) AnyType else p).takeIf { loose || p.isNumeric() }
            else -> null
        }
        // Unknown unary operators, and Not or Neg on an unfitting type, are reported here using
        // the operand's full type rather than its primitive.
        if (result == null) report(InvalidType("Cannot apply '${expr.op.symbol}' to $operand"))
        return result
    }
}
