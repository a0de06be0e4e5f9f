/*
 * Checks the expression pipeline: parsing into a printed tree, typing of operators and functions,
 * highlighters reported per expression path, column templates, JSON paths and the function table.
 * Most checks compile a sample flow in which an AddExpressionField node reads the sample source.
 * compileAddFields builds and compiles that flow, expressionPath rebuilds the PathIdentity under
 * which the compiled graph stores highlighters and resolve contexts, and expressionContext takes
 * the context of the first field. Free expressions are then compiled against that context through
 * the compile extension, and their errors are collected in a NodeHighlighters passed in by the
 * test.
 */
package ai.garrovio.expressions

import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.highlighter.EmptyInvalidExpression
import ai.garrovio.core.highlighter.ExpressionParseError
import ai.garrovio.core.highlighter.ExpressionTypeMismatch
import ai.garrovio.core.highlighter.ForbiddenNull
import ai.garrovio.core.highlighter.InvalidType
import ai.garrovio.core.highlighter.NoAggregationExpected
import ai.garrovio.core.highlighter.NodeHighlighters
import ai.garrovio.core.highlighter.SystemFunctionNotAllowed
import ai.garrovio.core.highlighter.UnknownColumnError
import ai.garrovio.core.highlighter.UnknownFunctionError
import ai.garrovio.core.highlighter.WrongFunctionArguments
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.expressions.functions.aggregation.AggregationFunctionDeclaration
import ai.garrovio.expressions.functions.aggregation.SumFunction
import ai.garrovio.expressions.functions.primitive.CoalesceFunction
import ai.garrovio.expressions.functions.primitive.IfFunction
import ai.garrovio.expressions.functions.string.LeftFunction
import ai.garrovio.expressions.language.main.QualifiedReferenceName
import ai.garrovio.expressions.language.main.ReferenceName
import ai.garrovio.expressions.language.main.StringConst
import ai.garrovio.expressions.parser.ExpressionParser
import ai.garrovio.expressions.parser.domain.columns.ExpressionWithColumnsResolveContext
import ai.garrovio.expressions.parser.domain.json.JsonPath
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.jsonPathResolveContext
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.SampleFlows
import ai.garrovio.graph.builders.addAddExpressionFieldNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.nodes.DeclaredAddExpressionFieldNode
import ai.garrovio.graph.nodes.AddExpressionFieldNode
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.NewFieldRecord
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.FieldElement
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.pointers.IndexPointer
import ai.garrovio.types.identifiers.pointers.NodePointer
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.PropertyPointer
import ai.garrovio.types.identifiers.pointers.emptyIdentity
import kotlin.reflect.KClass
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ExpressionsTest {
    /**
     * Each pair becomes one new field in the order given, so pair i is field i and its expression
     * sits at expressionPath(node, i). The builder's node is returned with the compiled graph so
     * callers can look up its id.
     */
    private fun compileAddFields(vararg fields: Pair<String, String>): Pair<CompiledGraph, AddExpressionFieldNode> {
        // Assigned inside the build lambda; reading it before that lambda has run throws
        // UninitializedPropertyAccessException.
        lateinit var node: AddExpressionFieldNode
        val graph = SampleFlows.build { source ->
            node = addAddExpressionFieldNode {
                inputNode = NodeReference(source.id)
                // Inside this lambda the bare name fields means the vararg parameter, so this. is
                // needed to set the builder's property.
                this.fields = fields.map { (name, expr) -> NewFieldRecord(NewColumn(name), ValueExpression(expr)) }
            }
        }
        return SampleFlows.compile(graph) to node
    }

    /**
     * The path runs from the node to its fields list, the field index and that field's expression;
     * a path that differs from the one the compiler records finds no highlighters and no context.
     */
    private fun expressionPath(node: AddExpressionFieldNode, index: Int) = PathIdentity(
        arrayOf(NodePointer(node.id), PropertyPointer("fields"), IndexPointer(index), PropertyPointer("expression"))
    )

    /** The resolve context the compiled graph keeps for the first expression of an AddExpressionField node. */
    private fun expressionContext(): ResolveContext {
        val (compiled, node) = compileAddFields("x" to "1")
        return assertNotNull(compiled.getResolveContext(expressionPath(node, 0)))
    }

    /**
     * Derives a value context that allows aggregates or not, then compiles under the empty path,
     * since these expressions belong to no node property; errors go into nh when one is given.
     */
    private fun ResolveContext.compile(text: String, nh: NodeHighlighters? = null, aggregations: Boolean = false): DeclaredValueExpression =
        exprResolveContext(allowAggregations = aggregations).compileExpression(text, nh, emptyIdentity)

    @Test
    fun `an expression field is typed, sees earlier new fields and records the input columns it reads`() {
        // label reads total, a field defined just above it, and n calls RowNum, which reads no
        // column.
        val (compiled, node) = compileAddFields(
            "total" to "price * a",
            "label" to "Concat(Upper(name), \"-\", total)",
            "flag" to "If(a > 1, true, null)",
            "n" to "RowNum()",
        )
        assertEquals(emptyMap(), compiled.highlighters.errors)
        val declared = assertIs<DeclaredAddExpressionFieldNode>(compiled.nodeById(node.id))
        // Input columns come first, then the new fields in declaration order. price * a is Float
        // because one side is Float, and If with a null branch takes the type of its other branch.
        assertEquals(
            listOf("a" to PrimitiveType.Integer, "price" to PrimitiveType.Float, "name" to PrimitiveType.String,
                "my col" to PrimitiveType.String, "total" to PrimitiveType.Float, "label" to PrimitiveType.String,
                "flag" to PrimitiveType.Boolean, "n" to PrimitiveType.Integer),
            declared.providedFields.map { it.name to it.type },
        )
        // dependsOn keeps only input columns, in the order they are read: label reads the new
        // field total but lists just name, and RowNum() lists nothing.
        assertEquals(listOf(listOf("price", "a"), listOf("name"), listOf("a"), emptyList()), declared.newFields.map { it.value?.dependsOn })
        assertTrue(declared.hasRowNum)
    }

    @Test
    fun `a wrong expression reports its error at the expression and leaves the field untyped`() {
        // Each case holds one expression and either the exact highlighter expected or, where the
        // message carries details, only its class.
        val cases = listOf(
            "nope + 1" to UnknownColumnError("nope"),
            "Nope(a)" to UnknownFunctionError("Nope"),
            "Upper(a)" to WrongFunctionArguments::class,
            "Left(name)" to WrongFunctionArguments::class,
            "Left(name, 1, 2)" to WrongFunctionArguments::class,
            "Sum(a)" to NoAggregationExpected,
            "SplitByStringNonJson(name, \",\")" to SystemFunctionNotAllowed("SplitByStringNonJson"),
            "a +" to ExpressionParseError::class,
            "name - 1" to InvalidType::class,
            "name > 1" to InvalidType::class,
            " " to EmptyInvalidExpression,
        )
        val (compiled, node) = compileAddFields(*cases.mapIndexed { i, (expr, _) -> "f$i" to expr }.toTypedArray())
        val highlighters = assertNotNull(compiled.highlighters.nodes[node.id]).highlighters
        cases.forEachIndexed { i, (expr, expected) ->
            val found = highlighters[expressionPath(node, i)].orEmpty()
            assertEquals(1, found.size, "$expr: $found")
            if (expected is KClass<*>) assertTrue(expected.isInstance(found[0]), "$expr: $found")
            else assertEquals(expected, found[0], expr)
        }
        val declared = compiled.nodeById(node.id) as DeclaredAddExpressionFieldNode
        assertTrue(declared.hasErrors)
        // A failed expression has no type: its column takes the default type.
        assertEquals(PrimitiveType.default, declared.providedFields.single { it.name == "f0" }.type)
    }

    @Test
    fun `a custom filter expression must be a condition`() {
        lateinit var filter: FilterNode
        val graph = SampleFlows.build { source ->
            filter = addFilterNode {
                inputNode = NodeReference(source.id)
                buildFilter {
                    customFormula = true
                    expression = BooleanExpression("a + 1")
                }
            }
        }
        val path = PathIdentity(arrayOf(NodePointer(filter.id), PropertyPointer("filter"), PropertyPointer("expression")))
        val highlighters = SampleFlows.compile(graph).highlighters.nodes.getValue(filter.id).highlighters
        // a + 1 types as Integer, so the mismatch names the expected type first and the found type
        // second.
        assertEquals(listOf(ExpressionTypeMismatch("Boolean", "Integer")), highlighters[path])
    }

    @Test
    fun `operators follow their precedence and literals are read with escapes, backticks and enum members`() {
        // toString prints every operation fully parenthesised, which makes the parser's grouping
        // visible.
        fun tree(text: String) = ExpressionParser(text).parse().toString()
        // * and % bind tighter than + and -, so 2 * 3 and 4 % 2 are formed first, then + and -
        // group from the left.
        assertEquals("((1 + (2 * 3)) - (4 % 2))", tree("1 + 2 * 3 - 4 % 2"))
        // Operators of the same level group to the left: (1 - 2) - 3, not 1 - (2 - 3).
        assertEquals("((1 - 2) - 3)", tree("1 - 2 - 3"))
        // ! takes the whole comparison a == 1, && groups before ||, and the operators print back
        // as not, =, and, or.
        assertEquals("(not((a = 1)) or (b and (c != 2)))", tree("!a == 1 || b && c != 2"))
        // A minus before a literal stays part of the number, while one before a parenthesised
        // group becomes a negation of that group.
        assertEquals("(-2 * -((x + 1)))", tree("-2 * -(x + 1)"))
        assertEquals("left(`my col`, 2)", tree("left(`my col`, 2)"))

        // In Kotlin source this is the text "a\"b\\c", quotes included; the parser reads \" as a
        // quote and \\ as one backslash.
        val string = ExpressionParser("\"a\\\"b\\\\c\"").parse()
        assertEquals("a\"b\\c", assertIs<StringConst>(string).value)
        // Typographic quotes also delimit a string; comparing with a built StringConst also pins
        // its two numeric arguments for this input.
        assertEquals(StringConst("x y", 0, 5), ExpressionParser("“x y”").parse(), "typographic quotes")
        assertEquals("((a > 1) and true)", tree("a > 1 AND TRUE"))
        // Inside backticks a doubled backtick stands for one, and the reference records that it
        // was quoted.
        val quoted = assertIs<ReferenceName>(ExpressionParser("`a``b c`").parse())
        assertEquals("a`b c", quoted.name)
        assertTrue(quoted.quoted)
        val member = assertIs<QualifiedReferenceName>(ExpressionParser("DecimalSeparator.COMMA").parse())
        assertEquals("DecimalSeparator" to "COMMA", member.qualifier.name to member.name)

        // Positions in messages count from 1: in "a b" the stray b is the third character, and in
        // "f(a,)" the closing parenthesis is the fifth.
        listOf(
            "(a" to "')' expected at the end",
            "a b" to "Unexpected 'b' at position 3",
            "\"abc" to "Unterminated string starting at position 1",
            "1x" to "Invalid number at position 1",
            "99999999999999999999" to "Number out of range at position 1",
            "a # b" to "Unexpected symbol '#' at position 3",
            "f(a,)" to "Unexpected ')' at position 5",
        ).forEach { (text, message) ->
            val e = assertFailsWith<ExpressionParser.ExpressionSyntaxException>(text) { ExpressionParser(text).parse() }
            // Only the prefix is compared, so any text after it in the message may change.
            assertTrue(e.message!!.startsWith(message), "$text: ${e.message}")
        }
    }

    @Test
    fun `typing rules of operators, functions, enum literals and the expected type`() {
        val context = expressionContext()
        // Integer with Float widens to Float, / always gives Float, + joins strings, comparisons
        // give Boolean even against null, If widens 1 and 2.5 to Float, and Coalesce ignores the
        // null argument.
        listOf(
            "a + 1" to PrimitiveType.Integer,
            "a + price" to PrimitiveType.Float,
            "a / 2" to PrimitiveType.Float,
            "name + \"!\"" to PrimitiveType.String,
            "`my col` = name" to PrimitiveType.Boolean,
            "a = null" to PrimitiveType.Boolean,
            "If(a > 1, 1, 2.5)" to PrimitiveType.Float,
            "Coalesce(null, a)" to PrimitiveType.Integer,
            "DecimalSeparator.PERIOD" to EnumType.DecimalSeparator,
        ).forEach { (text, type) -> assertEquals(type, context.compile(text).type, text) }

        val nh = NodeHighlighters()
        // DOT is no member of DecimalSeparator; the failure is reported as InvalidType and leaves
        // the type null.
        assertNull(context.compile("DecimalSeparator.DOT", nh).type)
        assertNull(context.compile("Sum(Sum(a))", nh, aggregations = true).type)
        assertEquals(listOf(InvalidType::class, NoAggregationExpected::class), nh.allHighlighters.map { it::class })
        // Aggregates are typed where they are allowed; nested in another aggregate they are not.
        assertEquals(PrimitiveType.Integer, context.compile("Sum(a) + 1", aggregations = true).type)

        // Narrows the context so that the result must be Boolean and a null value is rejected.
        val boolContext = context.exprResolveContext(PrimitiveType.Boolean, allowNull = false)
        val mismatch = NodeHighlighters()
        assertNull(boolContext.compileExpression("a + 1", mismatch).type)
        assertNull(boolContext.compileExpression("null", mismatch).type)
        assertEquals(2, mismatch.allHighlighters.size)
        // Arguments are the expected type, then the found type, as in the filter check above.
        assertEquals(ExpressionTypeMismatch("Boolean", "Integer"), mismatch.allHighlighters[0])
        // A bare null breaks allowNull = false and gets its own highlighter kind, not a type
        // mismatch.
        assertIs<ForbiddenNull>(mismatch.allHighlighters[1])
    }

    @Test
    fun `column templates name their columns and report unknown or unclosed placeholders`() {
        val nh = NodeHighlighters()
        // Placeholders are written ${name}. This text repeats a, wraps one name in spaces and ends
        // with a ${ that never closes. That ${ is reported at 31, the 1-based position of its $ in
        // the 32-character text.
        val declared = ExpressionWithColumnsResolveContext(expressionContext())
            .compileExpressionWithColumns("/u/\${a}/\${my col}/\${ a }/\${a}/\${", nh, emptyIdentity)
        // a appears twice but is listed once, and the unknown " a " is left out.
        assertEquals(listOf("a", "my col"), declared.dependsOn)
        // A placeholder is substituted as written, so " a " names no column.
        assertEquals(listOf(UnknownColumnError(" a "), ExpressionParseError("Unclosed '\${' at position 31")), nh.allHighlighters)
    }

    @Test
    fun `json paths parse, print back, and resolve the type they select`() {
        val item = ObjectType(FieldElement("name", PrimitiveType.String), FieldElement("a b", PrimitiveType.Integer))
        val root = ObjectType(FieldElement("items", ArrayType(item)))
        // [*] maps over every element, so selecting name through it yields an array of String.
        assertEquals(ArrayType(PrimitiveType.String), JsonPath.parse("$.items[*].name").resolveType(root))
        assertEquals(PrimitiveType.Integer, JsonPath.parse("$.items[0]['a b']").resolveType(root))
        // A property step applied straight to the array, with neither [*] nor an index, selects
        // nothing.
        assertNull(JsonPath.parse("$.items.name").resolveType(root))
        // Printing turns .* into [*] and keeps the escaped quote of a bracketed name.
        assertEquals("$.items[*]['it\\'s'][2]", JsonPath.parse("$.items.*['it\\'s'][2]").toString())
        assertEquals("$['my col']", JsonPathExpression.fromExpression("my col").expression)
        assertEquals(listOf("items", "*", "name"), JsonPathExpression("$.items[*].name").pathElements)

        val nh = NodeHighlighters()
        val context = expressionContext().jsonPathResolveContext(root)
        // With hasToResolve the path must select something in root; $.items gives the item array.
        assertEquals(ArrayType(item), context.compileJsonPath("$.items", nh, emptyIdentity, hasToResolve = true).type)
        // Unresolvable and malformed paths each add a highlighter, and their classes are checked
        // together below in this order; the empty text adds none.
        context.compileJsonPath("$.missing", nh, emptyIdentity, hasToResolve = true)
        context.compileJsonPath("items", nh, emptyIdentity, hasToResolve = true)
        context.compileJsonPath("$.items[", nh, emptyIdentity, hasToResolve = true)
        context.compileJsonPath("", nh, emptyIdentity, hasToResolve = true) // not set yet: no error
        assertEquals(listOf(InvalidType::class, ExpressionParseError::class, ExpressionParseError::class), nh.allHighlighters.map { it::class })
    }

    @Test
    fun `function table rules - lookup, varargs, defaults, argument types and aggregation kinds`() {
        val table = FunctionTable()
        assertEquals(table.getFunctions().size, FunctionTable.allFunctions.size, "function names must be unique")
        assertEquals(SumFunction, table.getFunction("SUM"))
        assertNull(table.getFunction("Summ"))
        // Every aggregation kind but None names an aggregate function, as GroupBy, Pivot and Chart look them up.
        AggregationKind.entries.forEach {
            if (it == AggregationKind.None) assertNull(table.getFunction(it.name))
            else assertIs<AggregationFunctionDeclaration>(table.getFunction(it.name), it.name)
        }

        val int = PrimitiveType.Integer
        val str = PrimitiveType.String
        // Coalesce needs at least one argument and a single common type across all of them.
        assertNull(CoalesceFunction.resolveReturnType(emptyList()), "a vararg without default needs one value")
        assertEquals(int, CoalesceFunction.resolveReturnType(listOf(int, int, int)))
        assertNull(CoalesceFunction.resolveReturnType(listOf(int, str)), "no common type")
        // If takes a condition and one or two values: a missing else falls back to its default,
        // while zero or three values are rejected.
        assertEquals(str, IfFunction.resolveReturnType(listOf(PrimitiveType.Boolean, str)), "else has a default")
        assertNull(IfFunction.resolveReturnType(listOf(PrimitiveType.Boolean)))
        assertNull(IfFunction.resolveReturnType(listOf(PrimitiveType.Boolean, str, str, str)))
        // Argument types are not widened: a Float is refused where an Integer is expected.
        assertNull(LeftFunction.resolveReturnType(listOf(str, PrimitiveType.Float)), "a Float is no Integer")
        assertEquals(PrimitiveType.Float, SumFunction.resolveReturnType(listOf(PrimitiveType.Float)))
        assertEquals(int, SumFunction.resolveReturnType(listOf(int)))
        assertEquals("If(Boolean condition, AnyType then, AnyType else = null) -> AnyType", IfFunction.getSignature().text)
        assertFalse(IfFunction.getArguments().last().defaultValue == null)
    }
}
