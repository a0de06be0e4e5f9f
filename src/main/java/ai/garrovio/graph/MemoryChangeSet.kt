/*
 * Describes a batch of edits to the per-node dictionaries of a graph memory: dictionaries to
 * replace, node ids to delete, source-to-target copies, and the column set of each node. apply
 * rebuilds the whole dictionary array of a GraphMemory from these edits, while applyMetaOnly
 * carries only the column side over to a GraphMetaMemory. In both, copies read their source from
 * the memory passed in, so a copy sees the source as it was before this set's own updates or
 * deletions.
 */
package ai.garrovio.graph

import ai.garrovio.graph.flow.GraphMemory
import ai.garrovio.graph.flow.GraphMetaMemory
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.Serializable

@Serializable
@ConsistentCopyVisibility
data class MemoryChangeSet internal constructor(
    val updatedDictionaries: List<NodeDictionary> = emptyList(),
    val deletedDictionary: Set<NodeId> = emptySet(),
    val copyDictionary: List<Pair<NodeId, NodeId>> = emptyList(),
    val columns: Map<NodeId, Set<String>> = updatedDictionaries.associate {
        it.nodeId to it.columns.toSet()
    },
) {

    // Lazy union of updated and deleted node ids; copy targets are not included.
    val nodesWithChangedDictionaries: Set<NodeId> by lazy {
        val result = HashSet<NodeId>(32)
        for (dictionary in this.updatedDictionaries) {
            result.add(dictionary.nodeId)
        }
        result + this.deletedDictionary
    }

    constructor(
        updatedDictionary: NodeDictionary? = null,
        deletedDictionary: NodeId? = null
    ) : this(
        updatedDictionaries = listOfNotNull(updatedDictionary),
        deletedDictionary = setOfNotNull(deletedDictionary)
    )

    constructor(
        copiedDictionaries: List<Pair<NodeId, NodeId>>
    ) : this(
        copyDictionary = copiedDictionaries
    )

    // Swaps the real dictionaries for a single NodeDictionary.empty while keeping columns,
    // deletions and copies, so the result never reports isEmpty.
    fun toMeta() : MemoryChangeSet {
        return copy(
            updatedDictionaries = listOf(
                NodeDictionary.empty
            )
        )
    }

    // The columns map plays no part in this check.
    fun isEmpty(): Boolean {
        return updatedDictionaries.isEmpty()
                && deletedDictionary.isEmpty()
                && this.copyDictionary.isEmpty()
    }

    fun isNotEmpty() = !isEmpty()

    // Counts distinct node ids, so a node that is both updated and deleted counts once, and copies
    // count zero.
    fun changesCount(): Int{
        return nodesWithChangedDictionaries.size
    }

    // Keeps each existing dictionary this set does not touch, then appends the updates and the
    // copies; with 3 kept, 1 update and 2 copies the array has 6 slots: 0-2 kept, 3 the update,
    // 4-5 the renamed copies.
    fun apply(memory: GraphMemory): GraphMemory {
        // A copy from a source that has a dictionary replaces its target's dictionary.
        val copyTargets = copyDictionary
            .filter { (from, _) -> memory.dictionaryByNodeId(from) != null }
            .mapTo(HashSet()) { (_, to) -> to }
        // first, copy references to dicts to new array
        val dictionaries = memory.dictionaries.filterNot {
            // Copy targets are removed so the renamed copy does not sit beside the target's old
            // dictionary; a copy whose source is missing leaves the target's old dictionary in
            // place.
            it.nodeId in nodesWithChangedDictionaries || it.nodeId in copyTargets
        }.let { oldDictionarys ->
            // second, create new arrays where old and new are present

            Array(
                size = oldDictionarys.size + updatedDictionaries.size + copyDictionary.size,
            ) { index ->

                updatedDictionaries.getOrNull(
                    index - oldDictionarys.size
                ) ?: copyDictionary
                    .getOrNull(index - (updatedDictionaries.size + oldDictionarys.size))?.let { (from, to) ->
                        memory.dictionaryByNodeId(from)
                            ?.let {
                                // A slot before a section's start gives getOrNull a negative index
                                // and so null, which routes each slot to its own section; a copy
                                // with no source falls through to getOrElse beyond the kept range
                                // and becomes NodeDictionary.empty.
                                it.copy(nodeId = to)
                            }
                    }
                    ?: oldDictionarys.getOrElse(index) { NodeDictionary.empty }
            }
        }

        // Removes every dictionary for which isEmpty() holds before the array is stored.
        return memory.copy(
            dictionaries = dictionaries
                .filterNot { it.isEmpty() }
                .toTypedArray()
        )
    }

    /**
     * Applies only the column changes of this change set to `GraphMetaMemory`
     * @param [memory] memory to update
     * @return Updated `GraphMetaMemory`
     */
    fun applyMetaOnly(memory: GraphMetaMemory): GraphMetaMemory {
        // Deleted nodes lose their entry, and remaining nodes take this set's column set where it
        // has one; node ids in columns that are absent from memory are not added.
        val memoryColumns = memory.columns
        val withoutDeletedColumns = memoryColumns
            .filterKeys { it !in deletedDictionary }
            .mapValues { (nodeId, memoryColumns) ->
                columns[nodeId] ?: memoryColumns
            }
        // The filter guarantees the key exists, so requireNotNull finds the source's columns from
        // the unchanged memory.
        val copyNodeColumns = copyDictionary
            .filter { (from, _) -> from in memoryColumns }
            .associate { (from, to) ->
                to to requireNotNull(memoryColumns[from]) { "No memory columns for $from" }
            }
        // Entries in the right-hand map win, so a copy overrides the target's existing or updated
        // columns.
        val updatedColumns = withoutDeletedColumns + copyNodeColumns

        return memory.copy(
            columns = updatedColumns
        )
    }

    companion object {

        /**
         * Holds no changes of any kind.
         */
        val empty = MemoryChangeSet()

        /**
         * Marks the given nodes as deleted, so apply drops their dictionaries and applyMetaOnly
         * drops their columns.
         */
        fun resetDictionary(nodeIds: Set<NodeId>) = MemoryChangeSet(
            updatedDictionaries = emptyList(),
            deletedDictionary = nodeIds
        )
    }
}
