/*
 * Runs the two schema programs through their main methods by reflection and reads the YAML files
 * they write. A small indentation parser turns each file into a tree of Entry keys. The tests
 * check section order, key uniqueness at every level and selected values against FunctionTable.
 */
package ai.garrovio.graph

import ai.garrovio.expressions.functions.FunctionTable
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.deleteIfExists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The two root programs write their schema into the working directory (a relative path); the
 * file is read from there and removed afterwards (an earlier file of that name is put back).
 */
class SchemaProgramsTest {
    /**
     * key is the text before the first colon, value the trimmed text after it; children keep file
     * order.
     */
    private class Entry(val key: String, val value: String, val children: MutableList<Entry> = ArrayList())

    /**
     * facade is the class holding a top-level main; file is the relative path that main writes to.
     * Any earlier content is restored, or the file deleted, in finally, even when main or the
     * parse fails.
     */
    private fun runMain(facade: String, file: String): List<Entry> {
        val path: Path = Paths.get(file)
        val before = if (Files.exists(path)) path.readText() else null
        try {
            // The lookup needs a static main taking a string array; null is passed as the receiver
            // for that static call.
            Class.forName(facade).getMethod("main", Array<String>::class.java).invoke(null, emptyArray<String>())
            return parse(path.readText())
        } finally {
            if (before != null) path.writeText(before) else path.deleteIfExists()
        }
    }

    /** Reads the YAML written by the programs as a tree of keys by indentation, checking the indentation steps. */
    private fun parse(text: String): List<Entry> {
        val root = Entry("", "")
        // The root sits at indent -2, so top-level keys at indent 0 pass the two-space step check.
        val stack = ArrayList<Pair<Int, Entry>>().apply { add(-2 to root) }
        text.lines().filter { it.isNotBlank() }.forEach { line ->
            val indent = line.length - line.trimStart().length
            // Popping every entry at the same or a deeper indent leaves the new line's parent on
            // top.
            while (stack.last().first >= indent) stack.removeAt(stack.lastIndex)
            // Each level must be exactly two spaces deeper than its parent; a line at indent 4
            // under one at 0 fails.
            assertEquals(stack.last().first + 2, indent, "indentation of '$line'")
            // For "type: String" the key is "type" and the value "String". A line with no colon
            // gets the whole trimmed line as both key and value.
            val key = line.trim().substringBefore(":")
            val entry = Entry(key, line.substringAfter(":").trim())
            stack.last().second.children += entry
            stack += indent to entry
        }
        return root.children
    }

    private fun List<Entry>.at(vararg keys: String): Entry =
        keys.fold(Entry("", "", this.toMutableList())) { e, k -> e.children.single { it.key == k } }

    /**
     * Uniqueness is checked recursively at every level, and the message names the parent key.
     */
    private fun assertUniqueKeys(entries: List<Entry>, where: String = "") {
        val keys = entries.map { it.key }
        assertEquals(keys.distinct(), keys, "duplicate keys under '$where'")
        entries.forEach { assertUniqueKeys(it.children, it.key) }
    }

    @Test
    fun `AppSchemaIntrospection writes app-schema yml with all its sections`() {
        val yaml = runMain("AppSchemaIntrospectionKt", "app-schema.yml")
        assertEquals(
            listOf("nodes", "types", "enums", "primitives", "expressions", "expressionTypes", "functions"),
            yaml.map { it.key },
        )
        assertUniqueKeys(yaml)
        val nodes = yaml.at("nodes").children
        assertEquals(34, nodes.size)
        val filter = yaml.at("nodes", "ai.garrovio.graph.nodes.introspection.FilterNodeIntrospection", "properties").children
        // The filter's properties list the four common node fields first, then its own fields in
        // declaration order.
        assertEquals(listOf("name", "x", "y", "groupNodeId", "inputNode", "filter", "mode"), filter.map { it.key })
        val fields = yaml.at("nodes", "ai.garrovio.graph.nodes.introspection.AddExpressionFieldNodeIntrospection", "properties", "fields")
        assertEquals(
            "ai.garrovio.core.graph.introspection.base.ListTypeIntrospection<ai.garrovio.graph.types.NewFieldRecordIntrospection>",
            fields.value,
        )
        assertTrue(yaml.at("types").children.any { it.key == "ai.garrovio.core.graph.introspection.base.ListTypeIntrospection" })
        val aggregation = yaml.at("enums", "ai.garrovio.graph.enums.introspection.AggregationKindIntrospection")
        // An enum entry holds its default and its values list as plain text.
        assertEquals(listOf("default" to "Sum", "values" to "[Sum, Count, None]"), aggregation.children.map { it.key to it.value })
        assertEquals("String", yaml.at("primitives", "ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection", "type").value)
        assertTrue(yaml.at("expressions", "ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection", "dataFields").children.any { it.key == "defaultValue" })
        // Every primitive expression type is listed with its database type names.
        val expressionTypes = yaml.at("expressionTypes").children.associate { it.key to it.children.single().value }
        assertEquals("[integer, bigint, numeric, number]", expressionTypes["Integer"])
        assertEquals("[date]", expressionTypes["Date"])
        assertEquals("[kotlin.Any]", expressionTypes["AnyType"])
        assertEquals("[PERIOD, COMMA]", expressionTypes["DecimalSeparator"])
        // The app schema lists six function entries.
        assertEquals(6, yaml.at("functions").children.size)
    }

    @Test
    fun `FunctionSchemaIntrospection writes app-expressions-schema yml with the six categories`() {
        val yaml = runMain("FunctionSchemaIntrospectionKt", "app-expressions-schema.yml")
        val categories = yaml.at("functions").children
        assertEquals(
            listOf("aggregationFunctions", "convertFunctions", "datetimeFunctions", "mathFunctions", "primitiveFunctions", "stringFunctions"),
            categories.map { it.key },
        )
        assertUniqueKeys(yaml)
        // Every function of the table is described once, and the aggregation flag matches the category.
        val described = categories.flatMap { c -> c.children.map { c.key to it } }
        // Comparing sorted qualified names makes every table function appear exactly once across
        // the categories, with no extra entries.
        assertEquals(FunctionTable.allFunctions.map { it::class.qualifiedName }.sortedBy { it }, described.map { it.second.key }.sortedBy { it })
        described.forEach { (category, f) ->
            assertEquals((category == "aggregationFunctions").toString(), f.children.single { it.key == "isAggregation" }.value, f.key)
        }
        val concat = yaml.at("functions", "stringFunctions", "ai.garrovio.expressions.functions.string.ConcatFunction")
        assertEquals(
            listOf("arguments", "returnType", "isPure", "isAggregation", "isSystemFunction", "description", "signature", "example"),
            concat.children.map { it.key },
        )
        // ConcatFunction has a single argument entry, whose fields appear in this order.
        assertEquals(
            listOf("description", "isVarArg", "isRequired", "defaultValue", "acceptableTypes"),
            concat.children[0].children.single().children.map { it.key },
        )
        // That single argument is named "values" and is both variadic and required.
        val values = concat.children[0].children.single { it.key == "values" }.children.associate { it.key to it.value }
        assertEquals("true", values["isVarArg"])
        assertEquals("true", values["isRequired"])
        assertEquals("String", concat.children.single { it.key == "returnType" }.value)
        val ifElse = yaml.at("functions", "primitiveFunctions", "ai.garrovio.expressions.functions.primitive.IfFunction", "arguments", "else")
        // The else argument of IfFunction is optional, with the default written as "null".
        assertEquals(listOf("false", "null"), ifElse.children.filter { it.key in setOf("isRequired", "defaultValue") }.map { it.value })
        assertEquals("true", yaml.at("functions", "stringFunctions", "ai.garrovio.expressions.functions.string.SplitByStringNonJsonFunction", "isSystemFunction").value)
    }
}
