/*
 * Provides string helpers for URL checks, expression literal escaping, grouping near-duplicate
 * strings, comparing text regardless of line-break style, and swapping generated SQL names for
 * real ones. clustering computes pairwise Damerau-Levenshtein distances, grows clusters greedily
 * from the closest pairs through addToCluster, picks a center per cluster and then merges clusters
 * whose values fit inside another center's radius. generateReplacements assigns positional system
 * names to input nodes and fields, toMap turns them into a name-to-alias map, and
 * applySQLReplacements substitutes them with help from processBetweenQuotes and takeQuotedPart.
 */
package ai.garrovio.graph.utils

import ai.garrovio.core.graph.introspection.kind.enums.ClusteringOption
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.graph.types.NodeSQLReplacements
import ai.garrovio.graph.types.SQLColumnReplacementType
import ai.garrovio.graph.types.StandardizedEntryType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.InputInfo
import ai.garrovio.types.identifiers.NodeId
import kotlin.math.abs
import kotlin.math.min

/**
 * Holds no mutable state: clustering keeps its bookkeeping in locals and passes it to addToCluster
 * explicitly.
 */
object StringUtils {
    /**
     * The pattern is anchored at the start, so only the scheme plus at least one allowed or
     * percent-encoded character at the beginning must match; the rest of the text is not checked.
     */
    private val validateUrlRegex = Regex("^((https?://)(%[0-9A-Fa-f]{2}|[-()_.!~*';/?:@&=+\$A-Za-z0-9])+)")

    fun pathIsValid(path: String): Boolean {
        return if (path.startsWith("http"))
            validateUrlRegex in path
        else false
    }

    /** The text of a double-quoted expression literal that reads back as [value]. */
    fun escapeStringLiteral(value: String): String = value.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * Duplicate inputs are counted rather than compared, values that join no cluster are left out
     * of the result, and any option other than DamerauLevenshtein throws IllegalStateException
     * once some pair passes the length filter.
     */
    fun clustering(valuesUngrouped: List<String>, clusteringOption: ClusteringOption): List<StandardizedEntryType> {
        // For example ["ab", "ab", "ac"] gives {ab=2, ac=1}, and only the distinct keys are
        // compared.
        val amounts = valuesUngrouped.groupBy { it }.mapValues { it.value.size }
        val values = amounts.keys
        val distances =
            values.flatMapIndexed { i, s1 ->
                values.drop(i + 1)
                    .mapNotNull {
                        val s2 = it
                        // An edit distance is never below the length difference, so pairs whose
                        // lengths differ by more than 8 can be skipped without computing it.
                        if (abs(s1.length - s2.length) <= maxClusterDiameter) {
                            val d =
                                when (clusteringOption) {
                                    ClusteringOption.DamerauLevenshtein -> damerauLevenshteinDistance(s1, s2)
                                    else -> throw IllegalStateException("Unsupported clusteringOption: ${clusteringOption.name}")
                                }
                            if (d <= maxClusterDiameter) {
                                StringDistance(s1, s2, d)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    }
            }
        // Both orders are stored so lookups need not sort the pair; a value paired with itself is
        // absent, so callers supply a default.
        val distanceBetween = distances.flatMap {
            listOf(
                (it.s1 to it.s2) to it.distance,
                (it.s2 to it.s1) to it.distance,
            )
        }.toMap()
        // Pairs are consumed closest first, so the tightest pairs seed clusters before looser ones
        // can join.
        val sortedDistances = distances.sortedBy { it.distance }.toMutableList()

        val clusters = mutableListOf<MutableList<String>>()
        val clusterByString = mutableMapOf<String, Int>()

        val unclusteredValues = values.toMutableList()

        // Each pass removes at least one pair, so the loop ends once every value is clustered or
        // no usable pair is left.
        while (unclusteredValues.isNotEmpty()) {
            while (
                sortedDistances.isNotEmpty() &&
                !(sortedDistances.first().s1 in unclusteredValues || sortedDistances.first().s2 in unclusteredValues)
            ) {
                sortedDistances.removeAt(0)
            }
            if (sortedDistances.isEmpty()) break

            val (s1, s2) = sortedDistances.removeAt(0)

            // Two free values start a new cluster; one free value may only try to join the other's
            // cluster, and if addToCluster rejects it, it stays free and this pair is gone.
            if (s1 in unclusteredValues && s2 in unclusteredValues) {
                unclusteredValues.removeAll(listOf(s1, s2))
                clusters.add(mutableListOf(s1, s2))
                clusterByString[s1] = clusters.lastIndex
                clusterByString[s2] = clusters.lastIndex
            } else if (s1 in unclusteredValues) {
                addToCluster(s1, clusters, unclusteredValues, clusterByString, distanceBetween, requireNotNull(clusterByString[s2]) {
                    "Value s2 = $s2 not present in clusterByString"
                })
            } else if (s2 in unclusteredValues) {
                addToCluster(s2, clusters, unclusteredValues, clusterByString, distanceBetween, requireNotNull(clusterByString[s1]) {
                    "Value s1 = $s1 not present in clusterByString"
                })
            }
        }

        clusters.removeAll { it.size < minClusterSize }

        val centers = clusters.map { cluster ->
            val mostFrequentValue = cluster.maxBy { amounts[it] ?: 0 }
            val mostFrequentCount = requireNotNull(amounts[mostFrequentValue]) {"Max amount $mostFrequentValue not present in amounts"}

            val total = cluster.sumOf { amounts[it] ?: 0 }
            // A value holding a strict majority of occurrences wins; e.g. counts abc=3 and abd=1
            // give 6 > 4, so "abc". Otherwise the member with the smallest sum of squared
            // distances wins; the missing self-distance counts as 8 for every candidate alike, so
            // it does not change the choice.
            val center = if (2 * mostFrequentCount > total) mostFrequentValue
            else cluster.minBy { v ->
                cluster.sumOf { (distanceBetween[it to v] ?: maxClusterDiameter).let { d -> d * d } }
            }

            center to cluster.toList()
        }

        val dictionary = centers.toMutableList()
        for (i in dictionary.indices) {
            // entries already merged away shift the positions of the remaining ones
            var removed = 0
            // drop takes a snapshot of the later entries, while dictionary[i] is reread each step
            // so a merged center is used for later comparisons.
            dictionary.drop(i + 1).forEachIndexed { j, (c1, vs1) ->
                val (c2, vs2) = dictionary[i]
                val centerToUse =
                    when {
                        // The later entry is absorbed when all its values lie within radius 4 of
                        // the current center, keeping that center; failing that, the current
                        // entry's values are checked against the later center.
                        vs1.all { (distanceBetween[c2 to it] ?: Int.MAX_VALUE) <= maxClusterRadius } -> c2
                        vs2.all { (distanceBetween[c1 to it] ?: Int.MAX_VALUE) <= maxClusterRadius } -> c1
                        else -> null
                    }
                if (centerToUse != null) {
                    dictionary[i] = (centerToUse to vs1 + vs2)
                    // E.g. with i = 0 and later entries at indices 1 to 3, merging j = 0 removes
                    // index 1; the entry for j = 2 then sits at 0 + 2 + 1 - 1 = 2.
                    dictionary.removeAt(i + j + 1 - removed)
                    removed++
                }
            }
        }

        return dictionary.map { (c, vs) ->
            StandardizedEntryType(c, vs.map { PrimitiveValueExpression(it) })
        }
    }

    private data class StringDistance(val s1: String, val s2: String, val distance: Int)

    /**
     * Optimal string alignment distance: one adjacent swap costs 1, so "ab" vs "ba" gives 1 and an
     * empty s1 gives s2.length.
     */
    internal fun damerauLevenshteinDistance(s1: String, s2: String): Int {
        /**
         * Cell [k][l] holds the distance between the first k chars of s1 and the first l chars of
         * s2; the extra last row and column are never read.
         */
        val distances = MutableList(s1.length + 2) { MutableList(s2.length + 2) { 0 } }
        for (i in -1..s1.length) distances[i + 1][0] = i + 1
        for (j in -1..s2.length) distances[0][j + 1] = j + 1
        for (i in s1.indices) {
            for (j in s2.indices) {
                val cost = if (s1[i] == s2[j]) 0 else 1
                distances[i + 1][j + 1] = min(distances[i][j + 1] + 1, min(distances[i + 1][j] + 1, distances[i][j] + cost))
                // A swap of two adjacent chars counts as one edit from the cell two steps back on
                // both sides.
                if (i > 0 && j > 0 && s1[i - 1] == s2[j] && s1[i] == s2[j - 1]) {
                    distances[i + 1][j + 1] = min(distances[i + 1][j + 1], distances[i - 1][j - 1] + 1)
                }
            }
        }
        return distances[s1.length][s2.length]
    }

    /**
     * The radius bounds joining and merging, the diameter bounds any pair kept at all.
     */
    private const val maxClusterRadius = 4
    private const val maxClusterDiameter = 2 * maxClusterRadius
    private const val minClusterSize = 2

    /**
     * Stripping every CR and LF first makes texts that differ only in line breaks equal, e.g.
     * "a\r\nb", "a\nb" and "ab".
     */
    fun equalsIgnoringNewlineStyle(s1: String?, s2: String?): Boolean {
        if (s1 == s2) return true
        if (s1 == null || s2 == null) return false
        if (newLineRegex.replace(s1, "") == newLineRegex.replace(s2, "")) return true
        var index1 = 0
        var index2 = 0
        while (index1 < s1.length && index2 < s2.length) {
            val a = s1[index1]
            val b = s2[index2]
            if (a != b) {
                // A mismatch is tolerated only when both sides hold a line-break char.
                if ((a != LF && a != CR) || (b != LF && b != CR)) return false
                // A CR LF or LF CR pair on one side against one break on the other skips the
                // second char; e.g. "x\r\ny" vs "x\ny" moves index1 past '\n' so both next read
                // 'y'.
                if ((index1 + 1) < s1.length && s1[index1 + 1].let {it != a && (it == LF || it == CR) }) index1++
                if ((index2 + 1) < s2.length && s2[index2 + 1].let {it != b && (it == LF || it == CR) }) index2++
            }
            index1++
            index2++
        }
        return index1 == s1.length && index2 == s2.length
    }

    private const val LF = '\n'
    private const val CR = '\r'
    private val newLineRegex = Regex("\r|\n|\r\n")

    /**
     * Gives the char that, right before a quote, keeps takeQuotedPart reading: a backslash for a
     * double quote, an apostrophe otherwise.
     */
    private fun escape(c: Char) = if (c == '"') '\\' else '\''

    private fun tableName(tableIndex: Int) =
        "tabulasystemtable${tableIndex + 1}"

    private fun columnName(tableIndex: Int, columnIndex: Int) =
        "column${columnIndex + 1}oftabulasystemtable${tableIndex + 1}"

    private fun oldTableName(tableIndex: Int) =
        "tabulasystemtablename${tableIndex + 1}"

    private fun oldColumnName(tableIndex: Int, columnIndex: Int) =
        "tabulasystemcolumnname${tableIndex + 1}t${columnIndex + 1}"

    /**
     * Names follow list positions, e.g. node 0, field 2 gives "column3oftabulasystemtable1", or
     * "tabulasystemcolumnname1t3" with old names.
     */
    fun generateReplacements(inputsInfo: List<InputInfo>, useOldNames: Boolean = false): List<NodeSQLReplacements> =
        inputsInfo.mapIndexed { nodeIndex, (id: NodeId, _, fields: List<CompiledField>) ->
            val nodeSystemName =
                if (useOldNames) oldTableName(nodeIndex)
                else tableName(nodeIndex)
            val columnReplacements =
                fields.mapIndexed { columnIndex, f ->
                    val systemName =
                        if (useOldNames) oldColumnName(nodeIndex, columnIndex)
                        else columnName(nodeIndex, columnIndex)
                    SQLColumnReplacementType(id, f.id, systemName)
                }
            NodeSQLReplacements(id, nodeSystemName, columnReplacements)
        }

    /**
     * Pairs entries by position, so the list must be in the same order as the inputsInfo given to
     * generateReplacements; a column id missing from its input's fields throws
     * IllegalArgumentException.
     */
    fun List<NodeSQLReplacements>.toMap(inputsInfo: List<InputInfo>): Map<String, String> =
        zip(inputsInfo).flatMap { (r: NodeSQLReplacements, input: InputInfo) ->
            val fieldsMap = input.fields.associateBy { it.id }
            listOf(r.nodeSystemName to input.nodeAlias) + r.columnReplacements.map { (_, columnId, rep) ->
                val column =
                    requireNotNull(fieldsMap[columnId]) { "Illegal column $columnId in replacement $rep" }
                rep to column.name
            }
        }.toMap()

    /**
     * Longer keys go first because "tabulasystemtable1" occurs inside
     * "column1oftabulasystemtable1" and "tabulasystemtable10"; replacing it first would break
     * those names.
     */
    fun applySQLReplacements(sql: String, replacements: Map<String, String>): String {
        var processedSql = sql
        replacements.toList()
            .sortedByDescending { it.first.length }
            .forEach { (toReplace, replacement) ->
                val quoted =
                    if (replacement.startsWith("\"") && replacement.endsWith("\""))
                        replacement
                    else
                        "\"$replacement\""
                processedSql =
                    processBetweenQuotes(
                        processedSql,
                        ignoredQuotes = ignoredQuotes,
                        processQuoted = { it.replace(toReplace, replacement) },
                    ) {
                        // Replacing the already-quoted form first keeps "tabulasystemtable1" from
                        // turning into ""Orders"".
                        it
                            .replace("\"$toReplace\"", quoted)
                            .replace(toReplace, quoted)
                    }
            }
        return processedSql
    }

    private val allQuotes = listOf('\'', '"')

    /**
     * Double-quoted text is kept in the unquoted part, since SQL uses double quotes for
     * identifiers.
     */
    private val ignoredQuotes = listOf('"')

    /**
     * Splits input into quoted and unquoted segments and joins the processed pieces back in order;
     * e.g. with ignoredQuotes ['"'], `a "b" 'c'` passes `a "b" ` to processUnquoted and `'c'` to
     * processQuoted.
     */
    fun processBetweenQuotes(
        input: String,
        ignoredQuotes: List<Char> = emptyList(),
        processQuoted: (String) -> String = { it },
        processUnquoted: (String) -> String,
    ): String {
        var result = ""
        var unprocessed = input
        var quote: Char? = null
        while (unprocessed.isNotEmpty()) {
            if (quote == null) {
                var unquotedPart = unprocessed.takeWhile { it !in allQuotes    }
                unprocessed = unprocessed.drop(unquotedPart.length)
                // Ignored-quote sections, with the unquoted text after them, are folded into the
                // current unquoted part.
                while (unprocessed.isNotEmpty() && unprocessed[0] in ignoredQuotes) {
                    val (quotedPart, remainder) = takeQuotedPart(unprocessed)
                    unquotedPart += quotedPart
                    unprocessed = remainder
                    val nextUnquotedPart = unprocessed.takeWhile { it !in allQuotes }
                    unquotedPart += nextUnquotedPart
                    unprocessed = unprocessed.drop(nextUnquotedPart.length)
                }
                result += processUnquoted(unquotedPart)
                // A non-null quote here means the remaining text starts with a quote char that is
                // not ignored.
                quote = unprocessed.firstOrNull()
            } else {
                val (quotedPart, remainder) = takeQuotedPart(unprocessed)
                result += processQuoted(quotedPart)
                unprocessed = remainder
                quote = if (unprocessed.isNotEmpty() && unprocessed[0] in allQuotes) unprocessed[0] else null
            }
        }
        return result
    }

    /**
     * Returns the leading quoted section with both quotes and the rest; e.g. `"a\"b" x` gives
     * `"a\"b"` and ` x`, since the backslash keeps the first inner quote inside.
     */
    private fun takeQuotedPart(
        input: String,
    ): Pair<String, String> {
        val quote = input.first()
        require(quote in allQuotes)

        var result = input.take(1)
        var unprocessed = input.drop(1)
        do {
            val tillNextQuote = unprocessed.takeWhile { it != quote }
            result += tillNextQuote + quote
            unprocessed = unprocessed.drop(tillNextQuote.length + 1)
        } while (tillNextQuote.lastOrNull() == escape(quote) && unprocessed.isNotEmpty())

        return result to unprocessed
    }

    /**
     * A value joins only if it is within 8 of every member and within 4 of at least one; otherwise
     * nothing changes and it stays unclustered.
     */
    private fun addToCluster(
        value: String,
        clusters: MutableList<MutableList<String>>, unclusteredValues: MutableList<String>,
        clusterByString: MutableMap<String, Int>,
        distanceBetween: Map<Pair<String, String>, Int>,
        clusterIdx: Int
    ) {
        clusters[clusterIdx].let { cluster ->
            if (cluster.all { (distanceBetween[value to it] ?: Int.MAX_VALUE) <= maxClusterDiameter } &&
                cluster.any { (distanceBetween[value to it] ?: Int.MAX_VALUE) <= maxClusterRadius}
                ) {
                unclusteredValues.remove(value)
                cluster.add(value)
                clusterByString[value] = clusterIdx
            }
        }
    }
}
