/*
 * Holds a node's dictionary: column names plus an ordered array of entries, each mapping input
 * values to an output value, with an up-to-date flag. A lazily built hash summarises the entries'
 * values, and the overridden equals and hashCode compare arrays by content rather than by
 * reference.
 */
package ai.garrovio.graph.flow

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.Serializable

@Serializable
data class NodeDictionary(
    val nodeId: NodeId,
    val columns: Array<String>,
    val mapping: Array<DictionaryEntry> = arrayOf(),
    val isUpToDate: Boolean = true
) {
    /**
     * Folds each entry's input values, then its output value, into one hash id in mapping order;
     * nodeId, columns and isUpToDate do not affect it.
     */
    val hash by lazy {
        HashedIdBuilder().apply {
            mapping.forEach {
                it.inputValues.forEach(::appendHash)
                appendHash(it.outputValue)
            }
        }.hashId
    }

    fun isEmpty(): Boolean = mapping.isEmpty()

    fun differentMapping(oldMapping: Array<DictionaryEntry>): Boolean {
        return !mapping.contentEquals(oldMapping)
    }

    /**
     * False for an empty mapping, since no entry exists to match.
     */
    val mappingContainEmptyInputValue: Boolean get() = mapping.any { it.inputValues.isEmpty() }

    companion object {
        val empty = NodeDictionary(NodeId.empty, arrayOf(), arrayOf())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NodeDictionary) return false
        // Comparing the cached hash first lets differing dictionaries fail before the
        // element-by-element array checks.
        if (hash != other.hash) return false
        if (nodeId != other.nodeId) return false
        if (isUpToDate != other.isUpToDate) return false
        if (!columns.contentEquals(other.columns)) return false
        if (!mapping.contentEquals(other.mapping)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = nodeId.hashCode()
        result = 31 * result + columns.contentHashCode()
        result = 31 * result + mapping.contentHashCode()
        result = 31 * result + isUpToDate.hashCode()
        result = 31 * result + hash.hashCode()
        return result
    }
}
