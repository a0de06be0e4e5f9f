/*
 * Builds free names by splitting a name into its root and trailing number, then counting up from a
 * start index until a name is not taken. newNames feeds each result back into the taken set.
 */
package ai.garrovio.tools.tools

/**
 * Makes column names unique. A taken name gets the first free number appended after a space:
 * "Price" with "Price" taken gives "Price 1". A blank name becomes "Column N" with the smallest
 * free N from 1.
 */
object NameUtils {
    private const val DEFAULT_NAME = "Column"
    /**
     * The lazy .*? with a required space before the final digits gives "Price 2" the root "Price",
     * while "2024" has no space and stays whole.
     */
    private val numbered = Regex("^(.*?) (\\d+)$")
    private val defaultNumbered = Regex("^$DEFAULT_NAME (\\d+)$")

    fun defaultName(index: Int): String = "$DEFAULT_NAME $index"

    /**
     * The numbers N of the names "Column N" among [names], ascending.
     */
    fun getUsedIndexes(names: Collection<String>): List<Int> =
        names.mapNotNull { defaultNumbered.find(it)?.groupValues?.get(1)?.toIntOrNull() }.distinct().sorted()

    /**
     * [name] itself when free, otherwise its root (the name without a trailing number) followed by
     * the first free number from [startIndex].
     */
    fun generateName(name: String, takenNames: Collection<String> = emptySet(), startIndex: Int = 1): String {
        // A blank name is never returned as is, even when free; a free non-blank name comes back
        // unchanged before any root is computed.
        val root = if (name.isBlank()) DEFAULT_NAME else if (name !in takenNames) return name else root(name)
        // For example, "Price 2" with "Price 1" and "Price 2" taken has root "Price" and yields
        // "Price 3".
        return generateSequence(startIndex) { it + 1 }.map { "$root $it" }.first { it !in takenNames }
    }

    /**
     * A free name made of [prefix] and [currentName] joined by a space (either may be blank);
     * when both are blank, the next free "Column N".
     */
    fun newName(takenNames: Collection<String>, prefix: String = "", currentName: String = ""): String =
        generateName(listOf(prefix, currentName).filter { it.isNotBlank() }.joinToString(" "), takenNames)

    /**
     * One free name for each of [names] (blank ones become "Column N"), distinct from each other.
     */
    fun newNames(takenNames: Collection<String>, names: List<String>): List<String> {
        val used = takenNames.toHashSet()
        // Adding each result to used keeps duplicates apart: ["A", "A"] with nothing taken gives
        // "A" and "A 1".
        return names.map { newName(used, currentName = it).also(used::add) }
    }

    /**
     * True when both names have the same root, ignoring case: "Price", "price 2" and "Price 1" are
     * the same name.
     */
    fun String.sameNames(other: String): Boolean = root(this).equals(root(other), ignoreCase = true)

    private fun root(name: String): String = name.trim().let { numbered.find(it)?.groupValues?.get(1) ?: it }
}
