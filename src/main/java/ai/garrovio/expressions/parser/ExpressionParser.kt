/*
 * Turns expression text into a node tree: the constructor tokenizes the whole text, then parse
 * descends through one method per precedence level, each calling the next tighter one. All methods
 * share the cursor pos over the token list, which ends with an End token that no step advances
 * past. Offsets are 0-based in nodes and 1-based in messages, and pos is never reset, so an
 * instance serves one parse call.
 */
package ai.garrovio.expressions.parser

import ai.garrovio.expressions.language.main.BinaryOperation
import ai.garrovio.expressions.language.main.BooleanConst
import ai.garrovio.expressions.language.main.Empty
import ai.garrovio.expressions.language.main.FloatConst
import ai.garrovio.expressions.language.main.FunctionInvocation
import ai.garrovio.expressions.language.main.GarrovioExpression
import ai.garrovio.expressions.language.main.IntConst
import ai.garrovio.expressions.language.main.Null
import ai.garrovio.expressions.language.main.QualifiedReferenceName
import ai.garrovio.expressions.language.main.ReferenceName
import ai.garrovio.expressions.language.main.StringConst
import ai.garrovio.expressions.language.main.UnaryOperation
import ai.garrovio.types.graph.expression.language.And
import ai.garrovio.types.graph.expression.language.BinaryOperationKind
import ai.garrovio.types.graph.expression.language.Div
import ai.garrovio.types.graph.expression.language.Eq
import ai.garrovio.types.graph.expression.language.Geq
import ai.garrovio.types.graph.expression.language.Gt
import ai.garrovio.types.graph.expression.language.Leq
import ai.garrovio.types.graph.expression.language.Lt
import ai.garrovio.types.graph.expression.language.Minus
import ai.garrovio.types.graph.expression.language.Mod
import ai.garrovio.types.graph.expression.language.Mul
import ai.garrovio.types.graph.expression.language.Neg
import ai.garrovio.types.graph.expression.language.Neq
import ai.garrovio.types.graph.expression.language.Not
import ai.garrovio.types.graph.expression.language.Or
import ai.garrovio.types.graph.expression.language.Plus

/**
 * Recursive-descent parser of the expression language. Precedence, loosest first: `or` (`||`),
 * `and` (`&&`), `!`/`not`, comparisons (`==` `=` `!=` `<>` `<` `>` `<=` `>=`), `+ -`, `* / %`,
 * unary minus. Operands: numbers, "strings" (with `\"` and `\\`), true, false, null, names
 * (plain or between backticks), Qualifier.member (enum literals) and calls Name(args).
 * Throws [ExpressionSyntaxException] at the first error.
 */
class ExpressionParser(private val text: String) {
    class ExpressionSyntaxException(message: String) : Exception(message)

    /**
     * Name covers every bare word, keywords included; Quoted is a backticked name; End closes the
     * list.
     */
    private enum class TokenKind { Num, Str, Name, Quoted, Op, End }

    /**
     * value is the decoded text; the two differ only for strings and backticked names, e.g. `a``b`
     * has value a`b.
     */
    private class Token(val kind: TokenKind, val text: String, val start: Int, val length: Int, val value: String = text)

    /**
     * Runs during construction, so lexical errors throw from the constructor itself.
     */
    private val tokens = tokenize()
    private var pos = 0

    fun parse(): GarrovioExpression {
        // Only End is present: blank or whitespace-only text yields Empty, not an error.
        if (tokens.size == 1) return Empty
        val expr = parseOr()
        // Leftover tokens after a complete expression are an error, e.g. a b fails at b.
        if (peek.kind != TokenKind.End) fail("Unexpected '${peek.text}'")
        return expr
    }

    private val peek: Token get() = tokens[pos]

    private fun fail(message: String, at: Token = peek): Nothing =
        throw ExpressionSyntaxException("$message at position ${at.start + 1}")

    private fun isOp(vararg ops: String) = peek.kind == TokenKind.Op && peek.text in ops

    /**
     * Keywords match in any case; a backticked `and` is Quoted, so it stays a name.
     */
    private fun isWord(vararg words: String) = peek.kind == TokenKind.Name && words.any { it.equals(peek.text, ignoreCase = true) }

    private fun expect(op: String) {
        // At the end of text the message says so, e.g. (a gives ')' expected at the end at
        // position 3.
        if (!isOp(op)) fail(if (peek.kind == TokenKind.End) "'$op' expected at the end" else "'$op' expected instead of '${peek.text}'")
        pos++
    }

    /**
     * Parses a left-associative chain: kinds peeks without consuming, pos++ takes the operator it
     * found, and each right operand folds onto the left, so a - b - c is ((a - b) - c).
     */
    private fun binary(next: () -> GarrovioExpression, kinds: () -> BinaryOperationKind?): GarrovioExpression {
        var left = next()
        while (true) {
            val kind = kinds() ?: return left
            pos++
            left = BinaryOperation(left, next(), kind)
        }
    }

    private fun parseOr(): GarrovioExpression = binary(::parseAnd) { if (isOp("||") || isWord("or")) Or else null }

    private fun parseAnd(): GarrovioExpression = binary(::parseNot) { if (isOp("&&") || isWord("and")) And else null }

    /**
     * Recursion allows not not x; not binds looser than comparisons, so not a = b parses as not (a
     * = b).
     */
    private fun parseNot(): GarrovioExpression {
        if (isOp("!") || isWord("not")) {
            pos++
            return UnaryOperation(parseNot(), Not)
        }
        return parseComparison()
    }

    private fun parseComparison(): GarrovioExpression {
        val left = parseAdditive()
        // Only one comparison is taken, so in a < b < c parsing stops at the second < and parse
        // rejects it; = acts as == and <> as !=.
        val kind = (if (peek.kind != TokenKind.Op) null else when (peek.text) {
            "==", "=" -> Eq
            "!=", "<>" -> Neq
            "<" -> Lt
            ">" -> Gt
            "<=" -> Leq
            ">=" -> Geq
            else -> null
        }) ?: return left
        pos++
        return BinaryOperation(left, parseAdditive(), kind)
    }

    private fun parseAdditive(): GarrovioExpression = binary(::parseMultiplicative) {
        if (peek.kind != TokenKind.Op) null else when (peek.text) { "+" -> Plus; "-" -> Minus; else -> null }
    }

    private fun parseMultiplicative(): GarrovioExpression = binary(::parseUnary) {
        if (peek.kind != TokenKind.Op) null else when (peek.text) { "*" -> Mul; "/" -> Div; "%" -> Mod; else -> null }
    }

    /**
     * Reached only where an operand is expected; the minus in a - 5 is already taken by
     * parseAdditive as subtraction.
     */
    private fun parseUnary(): GarrovioExpression {
        if (!isOp("-")) return parsePrimary()
        val minus = peek
        pos++
        if (peek.kind == TokenKind.Num) {
            val number = peek
            pos++
            return number(number, "-" + number.text, minus.start, number.start + number.length - minus.start)
        }
        // Otherwise Neg wraps the operand: -x is Neg(x), and --5 is Neg of the literal -5.
        return UnaryOperation(parseUnary(), Neg)
    }

    /**
     * A dot or e anywhere makes a Double, so 1e3 gives 1000.0 and 12 a Long; a Long overflow fails
     * at its token.
     */
    private fun number(token: Token, text: String, start: Int, length: Int): GarrovioExpression =
        if (text.any { it == '.' || it == 'e' || it == 'E' }) FloatConst(text.toDouble(), start, length)
        else IntConst(text.toLongOrNull() ?: fail("Number out of range", token), start, length)

    private fun parsePrimary(): GarrovioExpression {
        val token = peek
        when (token.kind) {
            TokenKind.Num -> { pos++; return number(token, token.text, token.start, token.length) }
            // Offsets span the quotes while the node keeps the decoded value.
            TokenKind.Str -> { pos++; return StringConst(token.value, token.start, token.length) }
            TokenKind.Op -> {
                if (token.text != "(") fail(if (token.text == ")") "Unexpected ')'" else "Operand expected instead of '${token.text}'")
                pos++
                val inner = parseOr()
                expect(")")
                return inner
            }
            TokenKind.End -> fail("Unexpected end of expression, operand expected")
            TokenKind.Name, TokenKind.Quoted -> {}
        }
        pos++
        if (token.kind == TokenKind.Name) when (token.text.lowercase()) {
            "true" -> return BooleanConst(true, token.start, token.length)
            "false" -> return BooleanConst(false, token.start, token.length)
            "null" -> return Null(token.start, token.length)
            "and", "or", "not" -> fail("Operand expected instead of '${token.text}'", token)
        }
        val name = ReferenceName(token.value, token.start, token.length, token.kind == TokenKind.Quoted)
        // Only a bare name followed by ( is a call; a backticked name never is.
        if (isOp("(") && token.kind == TokenKind.Name) {
            pos++
            val args = ArrayList<GarrovioExpression>()
            // F() has no arguments; later rounds skip the comma the while condition matched, so
            // F(a,) fails at the ).
            if (!isOp(")")) {
                do {
                    if (args.isNotEmpty()) pos++
                    args += parseOr()
                } while (isOp(","))
            }
            expect(")")
            return FunctionInvocation(name, args)
        }
        // One qualifier level only: in a.b.c the second dot is left over and rejected.
        if (isOp(".")) {
            pos++
            val member = peek
            if (member.kind != TokenKind.Name && member.kind != TokenKind.Quoted) fail("Name expected after '.'")
            pos++
            return QualifiedReferenceName(name, member.value, member.start, member.length, member.kind == TokenKind.Quoted)
        }
        return name
    }

    /**
     * Scans once left to right, one token per branch, so a+b needs no spaces to give three tokens.
     */
    private fun tokenize(): List<Token> {
        val out = ArrayList<Token>()
        var i = 0
        val n = text.length
        while (i < n) {
            val c = text[i]
            val start = i
            when {
                c.isWhitespace() -> { i++; continue }
                // A dot starts a number only before a digit, as in .5; otherwise it is an
                // operator.
                c.isDigit() || c == '.' && i + 1 < n && text[i + 1].isDigit() -> {
                    while (i < n && text[i].isDigit()) i++
                    if (i < n && text[i] == '.' && (i + 1 >= n || text[i + 1].isDigit())) { i++; while (i < n && text[i].isDigit()) i++ }
                    // The exponent is taken only with a digit after e and an optional sign, so
                    // 2e+5 is one number while 2e is caught as invalid.
                    if (i < n && (text[i] == 'e' || text[i] == 'E')) {
                        var j = i + 1
                        if (j < n && (text[j] == '+' || text[j] == '-')) j++
                        if (j < n && text[j].isDigit()) { i = j; while (i < n && text[i].isDigit()) i++ }
                    }
                    // Letters glued to digits, as in 12ab, are an error rather than two tokens.
                    if (i < n && (text[i].isLetter() || text[i] == '_')) throw ExpressionSyntaxException("Invalid number at position ${start + 1}")
                    out += Token(TokenKind.Num, text.substring(start, i), start, i - start)
                }
                c.isLetter() || c == '_' -> {
                    while (i < n && (text[i].isLetterOrDigit() || text[i] == '_')) i++
                    out += Token(TokenKind.Name, text.substring(start, i), start, i - start)
                }
                c == '"' || c == '“' || c == '”' -> {
                    val sb = StringBuilder()
                    i++
                    while (true) {
                        if (i >= n) throw ExpressionSyntaxException("Unterminated string starting at position ${start + 1}")
                        val ch = text[i]
                        // Only a backslash before a quote or a backslash escapes; any other
                        // backslash is kept as written.
                        if (ch == '\\' && i + 1 < n && (text[i + 1] == '"' || text[i + 1] == '\\')) { sb.append(text[i + 1]); i += 2; continue }
                        i++
                        if (ch == '"' || ch == '”' || ch == '“' && c == '“') break
                        sb.append(ch)
                    }
                    out += Token(TokenKind.Str, text.substring(start, i), start, i - start, sb.toString())
                }
                // A doubled backtick stands for one; every other character, spaces included,
                // belongs to the name.
                c == '`' -> {
                    val sb = StringBuilder()
                    i++
                    while (true) {
                        if (i >= n) throw ExpressionSyntaxException("Unterminated name starting at position ${start + 1}")
                        if (text[i] == '`') {
                            if (i + 1 < n && text[i + 1] == '`') { sb.append('`'); i += 2; continue }
                            i++
                            break
                        }
                        sb.append(text[i++])
                    }
                    out += Token(TokenKind.Quoted, text.substring(start, i), start, i - start, sb.toString())
                }
                else -> {
                    // Two-character operators are tried first, so <= stays one token instead of <
                    // and =.
                    val two = if (i + 1 < n) text.substring(i, i + 2) else ""
                    val op = when {
                        two in twoCharOps -> two
                        c in "+-*/%<>=!(),." -> c.toString()
                        else -> throw ExpressionSyntaxException("Unexpected symbol '$c' at position ${i + 1}")
                    }
                    i += op.length
                    out += Token(TokenKind.Op, op, start, op.length)
                }
            }
        }
        // Sits at offset n with length zero, so end-of-text errors report position n + 1.
        out += Token(TokenKind.End, "", n, 0)
        return out
    }

    private companion object {
        val twoCharOps = setOf("==", "!=", "<>", "<=", ">=", "&&", "||")
    }
}
