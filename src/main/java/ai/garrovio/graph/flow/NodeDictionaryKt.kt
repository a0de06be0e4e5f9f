@file:JvmName("NodeDictionaryKt")

package ai.garrovio.graph.flow

fun NodeDictionary?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty()
}

fun Array<DictionaryEntry>.addNewEntryOrReplace(newEntry: DictionaryEntry, isSelectedRow: Boolean): Array<DictionaryEntry>? {
    val isDuplicateEntry = any { it.duplicates(newEntry) }
    return when {
        // There is no possible problem, we can add the entry
        !isDuplicateEntry -> this + newEntry
        !isSelectedRow && isDuplicateEntry -> null
        // Replace the existing entry that the new one duplicates
        else -> map {
            when {
                it.duplicates(newEntry) -> newEntry
                else -> it
            }
        }.toTypedArray()
    }
}
