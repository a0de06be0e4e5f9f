/*
 * Checks how a MemoryChangeSet rewrites a GraphMemory of per-node dictionaries, and how its
 * meta-only form tracks just the column sets. Every test shares a three-node memory (a, b and c,
 * each with one column and one entry) and a change set that updates a, deletes b and copies c and
 * b to new nodes. The tests only read these two values and build fresh results from them. Further
 * tests pin down content-based equality and hashing of dictionaries, memories and entries,
 * including the JSON-aware comparison of entry inputs.
 */
package ai.garrovio.graph

import ai.garrovio.graph.flow.DictionaryEntry
import ai.garrovio.graph.flow.GraphMemory
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.GraphMemoryId
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class FlowMemoryTest {
    private val a = NodeId("a")
    private val b = NodeId("b")
    private val c = NodeId("c")

    /**
     * Builds a one-column dictionary in which each entry has a single input value; expected
     * results are built the same way, so array contents must decide equality.
     */
    private fun dict(id: NodeId, column: String, vararg pairs: Pair<String, String>) =
        NodeDictionary(id, arrayOf(column), pairs.map { DictionaryEntry(arrayOf(it.first), it.second) }.toTypedArray())

    private val memory = GraphMemory(
        GraphMemoryId(7), FlowId(3),
        arrayOf(dict(a, "ca", "x" to "X"), dict(b, "cb", "y" to "Y"), dict(c, "cc", "z" to "Z")),
    )

    /** Updates a, deletes b, copies c to d and b to e; the copy from a missing node is dropped. */
    private val change = MemoryChangeSet(
        updatedDictionaries = listOf(dict(a, "ca2", "x" to "X2")),
        deletedDictionary = setOf(b),
        copyDictionary = listOf(c to NodeId("d"), b to NodeId("e"), NodeId("missing") to NodeId("f")),
    )

    @Test
    fun `a memory change set updates, deletes and copies dictionaries`() {
        val applied = change.apply(memory)
        // Expected order: the untouched c first, then the updated a, then the copies d and e in
        // list order; the deleted b is gone.
        assertEquals(listOf("c", "a", "d", "e"), applied.dictionaries.map { it.nodeId.id })
        assertEquals(listOf("X2"), applied.dictionaryByNodeId(a)!!.mapping.map { it.outputValue })
        // copies read the incoming memory: e gets b's dictionary although b is deleted
        assertEquals(dict(NodeId("e"), "cb", "y" to "Y"), applied.dictionaryByNodeId(NodeId("e")))
        assertEquals(dict(NodeId("d"), "cc", "z" to "Z"), applied.dictionaryByNodeId(NodeId("d")))
        assertNull(applied.dictionaryByNodeId(b))
        assertEquals(GraphMemoryId(7), applied.id)
        assertEquals(FlowId(3), applied.flowId)
        // Only the updated and deleted nodes count as changed, not the copy targets d and e, which
        // matches the expected count of two below.
        assertEquals(setOf(a, b), change.nodesWithChangedDictionaries)
        assertEquals(2, change.changesCount())

        // Resetting b drops only its dictionary and keeps the rest in their first order, a before
        // c.
        assertEquals(listOf("a", "c"), MemoryChangeSet.resetDictionary(setOf(b)).apply(memory).dictionaries.map { it.nodeId.id })
        assertEquals(memory, MemoryChangeSet.empty.apply(memory))
        assertTrue(MemoryChangeSet.empty.isEmpty() && GraphAndMemoryChangeSet().isEmpty)
        // A copy alone is enough to make the combined change set non-empty.
        assertFalse(GraphAndMemoryChangeSet(memoryChangeSet = MemoryChangeSet(copiedDictionaries = listOf(a to b))).isEmpty)
        // a copy replaces the dictionary its target held
        val copied = MemoryChangeSet(copiedDictionaries = listOf(c to a)).apply(memory)
        assertEquals(listOf(dict(a, "cc", "z" to "Z")), copied.dictionaries.filter { it.nodeId == a })
        // a dictionary without entries is not kept
        assertNull(MemoryChangeSet(updatedDictionary = NodeDictionary(a, arrayOf("ca"))).apply(memory).dictionaryByNodeId(a))
    }

    @Test
    fun `the meta-only change matches the full change on the memory's columns`() {
        // The meta memory keeps only the set of dictionary columns for each node.
        val meta = memory.toMetaMemory()
        assertEquals(mapOf(a to setOf("ca"), b to setOf("cb"), c to setOf("cc")), meta.columns)
        val metaApplied = change.applyMetaOnly(meta)
        // Applying the full change and then reducing it must give the same result as applying the
        // change to the meta memory directly.
        assertEquals(change.apply(memory).toMetaMemory(), metaApplied)
        assertEquals(mapOf(a to setOf("ca2"), c to setOf("cc"), NodeId("d") to setOf("cc"), NodeId("e") to setOf("cb")), metaApplied.columns)
        // toMeta reduces the change set to what the meta path needs, and the result is the same.
        assertEquals(metaApplied, change.toMeta().applyMetaOnly(meta))
        assertEquals(setOf("ca2"), metaApplied.dictionaryColumns(a))
        // A node with no dictionary yields an empty set, not null.
        assertEquals(emptySet(), metaApplied.dictionaryColumns(b))
    }

    @Test
    fun `dictionaries and memories compare by content`() {
        // Arrays are compared by content, so a copied array gives an equal memory and hash, while
        // a reversed order makes the memories differ.
        assertEquals(memory, memory.copy(dictionaries = memory.dictionaries.copyOf()))
        assertEquals(memory.hashCode(), memory.copy(dictionaries = memory.dictionaries.copyOf()).hashCode())
        assertNotEquals(memory, memory.copy(dictionaries = memory.dictionaries.reversedArray()))
        val d = dict(a, "ca", "x" to "X")
        assertEquals(d, dict(a, "ca", "x" to "X"))
        assertEquals(d.hashCode(), dict(a, "ca", "x" to "X").hashCode())
        assertNotEquals(d, dict(a, "ca", "x" to "other"))
        assertTrue(d.differentMapping(dict(a, "ca", "x" to "other").mapping))
        // differentMapping looks only at entries, so b's dictionary with the same entry does not
        // count as different.
        assertFalse(d.differentMapping(dict(b, "cb", "x" to "X").mapping))
        // the mapping hash ignores the node and its columns
        assertEquals(d.hash, dict(b, "cb", "x" to "X").hash)
        assertNotEquals(d.hash, dict(a, "ca", "x" to "Y").hash)
        // A node missing from the memory falls back to an empty dictionary with no columns.
        assertEquals(NodeDictionary(c, emptyArray()), memory.copy(dictionaries = emptyArray()).dictionaryByNodeIdOrEmpty(c))
        assertEquals(setOf("cb"), memory.dictionaryColumns(b))
        // Display puts each entry on its own indented line, as inputs and output, inside brackets.
        assertEquals("[\n  inputs: [x], output: X\n]", GraphMemory(memory.id, memory.flowId, arrayOf(d)).display())
    }

    @Test
    fun `dictionary entries with the same JSON inputs are equal and hash alike`() {
        val e1 = DictionaryEntry(arrayOf("{\"k\":1}"), "o")
        val e2 = DictionaryEntry(arrayOf("{ \"k\": 1 }"), "o")
        // Inputs are compared as parsed JSON, so spacing does not matter but a changed value does.
        assertTrue(e1.duplicates(e2))
        assertFalse(e1.duplicates(DictionaryEntry(arrayOf("{\"k\":2}"), "o")))
        assertEquals(e1, e2)
        assertEquals(e1.hashCode(), e2.hashCode(), "equal entries must hash alike")
    }
}
