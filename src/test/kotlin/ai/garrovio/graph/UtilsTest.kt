/*
 * Exercises helpers for column data: clustering values by Damerau-Levenshtein distance, naming
 * join output columns, choosing a union column's type, and normalising decimal separators. The
 * tests are independent and pin exact outputs, so each expected list is also a worked example of
 * its helper.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.enums.ClusteringOption
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.highlighter.ColumnTypeError
import ai.garrovio.graph.nodes.JoinNode
import ai.garrovio.graph.types.JoinOutputColumn
import ai.garrovio.graph.types.NodeColumn
import ai.garrovio.graph.types.ProjectionNodeReference
import ai.garrovio.graph.utils.JoinNodeColumnNameManager
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.graph.utils.UnionNodeUtils.type
import ai.garrovio.graph.utils.reformatValuesInColumn
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.SemanticType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class UtilsTest {
    @Test
    fun `values within the Damerau-Levenshtein radius cluster around their most representative value`() {
        // "grapefruit juice" has no neighbour within the radius and forms no cluster. "apple"
        // appears twice, which makes it the representative over "aple" and "appel".
        val values = listOf("apple", "apple", "aple", "appel", "blueberries", "blueberries", "blueberies", "grapefruit juice")
        val clusters = StringUtils.clustering(values, ClusteringOption.DamerauLevenshtein)
        assertEquals(
            setOf("apple" to setOf("apple", "aple", "appel"), "blueberries" to setOf("blueberries", "blueberies")),
            clusters.map { it.standardizedValue to it.values.map { v -> v.expression }.toSet() }.toSet(),
        )
        // an adjacent swap is one edit
        assertEquals(listOf(1, 3, 3, 0), listOf("ab" to "ba", "kitten" to "sitting", "" to "abc", "same" to "same").map { (a, b) -> StringUtils.damerauLevenshteinDistance(a, b) })
    }

    @Test
    fun `join output names get a side suffix and then a counter when taken`() {
        // The main side already outputs name, so a join-side name collides at once.
        val node = JoinNode(
            id = NodeId("join"),
            mainNode = ProjectionNodeReference(NodeId("main"), listOf(JoinOutputColumn(ElementFactory.createColumnReferenceExpression("name"), "name"))),
            joinNode = ElementFactory.createJoinNodeReference(ProjectionNodeReference(NodeId("other"), emptyList())),
        )
        val names = JoinNodeColumnNameManager(node, ElementFactory)
        // name is taken by the main projection, so the join side gets the _join suffix.
        assertEquals("name_join", names.addToJoinNodeProjection("name").outputColumn)
        assertEquals("id", names.addToMainNodeProjection("id").outputColumn)
        // Once id exists, each further side appends its own suffix: _join here and _main next.
        assertEquals("id_join", names.addToJoinNodeProjection("id").outputColumn)
        assertEquals("id_main", names.addToMainNodeProjection("id").outputColumn)
        // id_join is already taken, so a counter follows it.
        assertEquals("id_join_1", names.addToJoinNodeProjection("id").outputColumn)
        // A name containing a space is backtick-quoted in the input expression, while the output
        // name stays raw.
        val quoted = names.addToMainNodeProjection("my col")
        assertEquals("`my col`" to "my col", quoted.inputColumn.expression to quoted.outputColumn)
    }

    @Test
    fun `a union column takes the widest compatible type and reports the first conflict from the end`() {
        val email = SemanticType("email", PrimitiveType.String)
        // Each type becomes column c on its own node n0, n1, and so on. A null type gives that
        // node a null field map instead of a field.
        fun unite(vararg types: FieldType?): Pair<FieldType?, ColumnTypeError?> {
            val columns = types.indices.map { NodeColumn(NodeReference(NodeId("n$it")), FieldDeclaration("c")) }
            val fields = types.withIndex().associate { (i, t) -> NodeId("n$i") to t?.let { mapOf("c" to CompiledField("c", it)) } }
            // The error is narrowed to ColumnTypeError? so the pair compares with the expected
            // values.
            return columns.type(fields).let { it.type to it.error as ColumnTypeError? }
        }
        assertEquals(PrimitiveType.Float to null, unite(PrimitiveType.Integer, PrimitiveType.Float))
        // The order of a widening pair does not matter: Integer and Float give Float either way.
        assertEquals(PrimitiveType.Float to null, unite(PrimitiveType.Float, PrimitiveType.Integer))
        assertEquals(PrimitiveType.DateTime to null, unite(PrimitiveType.Date, PrimitiveType.DateTime))
        // A semantic type built on String unites with String as plain String.
        assertEquals(PrimitiveType.String to null, unite(email, PrimitiveType.String))
        // Null inputs are skipped; when every input is null, the result has no type and no error.
        assertEquals(PrimitiveType.Integer to null, unite(null, PrimitiveType.Integer, null))
        assertEquals(null to null, unite(null, null))
        // Integer, Boolean and String widen to String, yet the error names Boolean. Scanning from
        // the end, Boolean is the first type that conflicts with the running String.
        val (type, error) = unite(PrimitiveType.Integer, PrimitiveType.Boolean, PrimitiveType.String)
        assertEquals(PrimitiveType.String, type)
        assertEquals(ColumnTypeError("c", PrimitiveType.String, PrimitiveType.Boolean), error)
    }

    @Test
    fun `number columns are normalised with the decimal separator most values vote for`() {
        // Comma wins as the decimal separator here. "1.234,5" drops its grouping period to become
        // 1234.5 and "2,5" becomes 2.5, while null and the non-number "x" pass through.
        assertEquals(
            listOf("1234.5", "2.5", "3", null, "-4,5", "x"),
            reformatValuesInColumn(listOf("1.234,5", "2,5", "3", null, "-4,5", "x"), PrimitiveType.Float),
        )
        // a lone separator followed by three digits may group thousands and does not vote
        assertEquals(listOf("1234", "2.25", "3.5"), reformatValuesInColumn(listOf("1,234", "2.25", "3.5"), PrimitiveType.Integer))
        // a tie keeps the period
        assertEquals(listOf("15", "2.5"), reformatValuesInColumn(listOf("1,5", "2.5"), PrimitiveType.Float))
        // several of each separator is not a number; a string column is left alone
        assertEquals(listOf("1.2.3,4,5"), reformatValuesInColumn(listOf("1.2.3,4,5"), PrimitiveType.Float))
        // The same "1,5" that a Float column rewrites stays as it is in a String column.
        assertEquals(listOf("1,5"), reformatValuesInColumn(listOf("1,5"), PrimitiveType.String))
    }
}
