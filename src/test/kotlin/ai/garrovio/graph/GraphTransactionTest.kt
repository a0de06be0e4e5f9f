/*
 * Exercises GraphTransaction through GraphManager. A transaction lambda records added, modified,
 * deleted and applied nodes into a change set, and commitChangeSet turns a declaration plus that
 * set into a new declaration with a higher epoch. The tests cover the draft rule: added nodes are
 * applied at once, later content edits leave a DraftNode holding the last applied version, and UI
 * nodes never become drafts. They also cover edits addressed by property path, reverse change sets
 * used for undo, cycle checks, and the errors a transaction raises on stale instances, missing ids
 * or use after commit.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.builders.addNotesNode
import ai.garrovio.graph.builders.addSliceFieldsNode
import ai.garrovio.graph.declarations.DraftNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.enums.introspection.FilterModeIntrospection
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.nodes.NotesNode
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.nodes.introspection.FilterNodeIntrospection
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.PropertyPointer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class GraphTransactionTest {
    private val gm = GraphManager(FunctionTable(), ElementFactory)

    /** A filter mode other than a new filter's. */
    private val otherMode = FilterMode.entries.first { it != FilterModeIntrospection.defaultValue }

    /** A committed, applied flow: editable source -> filter, plus a sticky note. */
    private fun appliedFlow(): GraphDeclaration {
        // All three nodes are added in one transaction and committed onto a fresh declaration, so
        // each is applied and none is a draft.
        val added = gm.transactionWithChangeSet(ElementFactory.createGraphDeclaration()) { t ->
            val src = t.addEditableSourceNode { name = "src" }
            t.addFilterNode { inputNode = NodeReference(src.id) }
            t.addNotesNode { text = "note" }
        }
        return gm.commitChangeSet(ElementFactory.createGraphDeclaration(), added)
    }

    /**
     * Returns the one node of type T and fails if there are none or several.
     */
    private inline fun <reified T> GraphDeclaration.single(): T = allNodes.filterIsInstance<T>().single()

    @Test
    fun `a new node is applied at once, a node changed after adding is a draft until applied`() {
        val empty = ElementFactory.createGraphDeclaration()
        val cs = gm.transactionWithChangeSet(empty) { t ->
            val src = t.addEditableSourceNode { name = "src" }
            val f = t.addFilterNode { inputNode = NodeReference(src.id) }
            // The filter was added in this same transaction, so after this edit it is still
            // counted as added, not modified.
            t.modifyNode(f) { setValue("mode", otherMode) }
        }
        assertEquals(2, cs.addedNodes.size)
        assertTrue(cs.modifiedNodes.isEmpty() && cs.deletedNodes.isEmpty())
        val g1 = gm.commitChangeSet(empty, cs)
        assertEquals(1, g1.epoch)
        val filter = g1.single<FilterNode>()
        val src = g1.single<EditableSourceNode>()
        // Only src is listed as applied; the filter, edited after it was added, is held back.
        assertEquals(listOf(src.id), cs.appliedNodes.map { it.node.id })
        assertEquals(otherMode, filter.mode)
        assertEquals(setOf(src.id), filter.dependsOn())
        // The filter never had an applied version, so its DraftNode holds no original, and
        // wasAdded marks that.
        assertEquals(mapOf(filter.id to DraftNode()), g1.draftNodes)
        assertTrue(g1.draftNodes.getValue(filter.id).wasAdded)

        // applyAllNodes clears every draft and moves the epoch to 2, without changing node
        // contents.
        val g2 = gm.commitChangeSet(g1, gm.transactionWithChangeSet(g1) { it.applyAllNodes() })
        assertEquals(2, g2.epoch)
        assertFalse(g2.hasDraftNodes)
        assertEquals(g1.nodes, g2.nodes)
    }

    @Test
    fun `modify, copy and delete are recorded and committed`() {
        val g = appliedFlow()
        val filter = g.single<FilterNode>()
        val src = g.single<EditableSourceNode>()
        val note = g.single<NotesNode>()
        lateinit var copy: GraphTransaction.CopyNodeResult
        val cs = gm.transactionWithChangeSet(g) { t ->
            val f2 = t.modifyNode(filter) { setValue("mode", otherMode) }
            // Each modification raises the node version by one.
            assertEquals(filter.version + 1, f2.version)
            copy = t.copyNode(src)
            assertEquals(note, t.deleteNode(note))
        }
        val copyId = copy.copyNode.id
        assertNotEquals(src.id, copyId)
        assertEquals(src, copy.originalNode)
        // The source is applied, so its copy is applied as well.
        assertTrue(copy.shouldApply)
        assertEquals(listOf(copyId), cs.addedNodes.map { it.node.id })
        val modified = cs.modifiedNodes.single()
        assertEquals(filter, modified.original)
        assertEquals(otherMode, (modified.node as FilterNode).mode)
        // No draft existed before this edit, so draftBefore is null.
        assertNull(modified.draftBefore)
        assertEquals(listOf(note.id), cs.deletedNodes.map { it.node.id })
        // the copy is applied at once, like any added node
        assertEquals(listOf(copyId), cs.appliedNodes.map { it.node.id })
        // The four changes are the added copy, the filter edit, the deleted note and the copy's
        // apply.
        assertEquals(4, cs.changesCount())

        val g2 = gm.commitChangeSet(g, cs)
        assertEquals(setOf(src.id, filter.id, copyId), g2.nodes.keys)
        // The committed draft keeps the filter as it was before the edit; revert and undo restore
        // from it.
        assertEquals(DraftNode(filter), g2.getDraftOrNull(filter.id))
        assertNull(g2.getDraftOrNull(copyId))
        // The copy has the source's content under a new id, with the version raised by one.
        assertEquals(src.copy(id = copyId, version = src.version + 1), g2.nodeById(copyId))

        // the reverse change set removes the copy and restores the modified and the deleted node, both applied
        val reverse = ElementFactory.makeReverseChangeSet(cs)
        // Reversing marks the set as reversed, and reversing it again clears the flag.
        assertTrue(reverse.isReversed)
        assertFalse(ElementFactory.makeReverseChangeSet(reverse).isReversed)
        val g3 = gm.commitChangeSet(g2, reverse)
        // Undo restores both the nodes and the draft state exactly, including the deleted note.
        assertEquals(g.nodes, g3.nodes)
        assertEquals(g.draftNodes, g3.draftNodes)

        // undo of a change set that adds a note, modifies the source and deletes the drafted filter
        val cs2 = gm.transactionWithChangeSet(g2) { t ->
            t.addNotesNode { text = "new" }
            // Changing rows on the applied source makes it a draft holding the source as it was
            // before.
            t.modifyNode(src) { setValue("rows", 7) }
            t.deleteNodeById(filter.id)
        }
        // Deleting a drafted node records its draft, so undo can bring the draft back.
        assertEquals(DraftNode(filter), cs2.deletedNodes.single().draftBefore)
        val g4 = gm.commitChangeSet(g2, cs2)
        assertFalse(filter.id in g4.nodes)
        assertEquals(DraftNode(src), g4.getDraftOrNull(src.id))
        // One note was added and one filter deleted, so the node count is unchanged.
        assertEquals(g2.nodes.size, g4.nodes.size)
        val g5 = gm.commitChangeSet(g4, ElementFactory.makeReverseChangeSet(cs2))
        assertEquals(g2.nodes, g5.nodes)
        assertEquals(g2.draftNodes, g5.draftNodes)
    }

    @Test
    fun `property path edits rebuild only the path and decide the draft`() {
        val g = appliedFlow()
        val filter = g.single<FilterNode>()
        val note = g.single<NotesNode>()
        val d = FilterNodeIntrospection
        val cs = gm.transactionWithChangeSet(g) { t ->
            t.setNodeProperty<FilterNode>(filter.id.path.appendProperty(d.name.identity), "renamed")
            t.setNodeProperty<FilterNode>(filter.id.path.appendProperty(d.mode.identity), otherMode)
            // a UINode never becomes a draft
            t.setNodeProperty<NotesNode>(note.id.path.appendProperty(PropertyPointer("text")), "changed")
        }
        val g2 = gm.commitChangeSet(g, cs)
        val f2 = g2.nodeById(filter.id) as FilterNode
        assertEquals("renamed", f2.name)
        assertEquals(otherMode, f2.mode)
        // Each path edit rebuilds only the properties along its path, so the filter body and
        // inputNode stay as they were; only the mode edit makes the filter a draft.
        assertEquals(filter.filter, f2.filter)
        assertEquals(filter.inputNode, f2.inputNode)
        assertEquals("changed", (g2.nodeById(note.id) as NotesNode).text)
        assertEquals(setOf(filter.id), g2.draftNodesSet)

        // a name-only edit is applied at once; nested list item edits go through every level
        var slice: SliceFieldsNode? = null
        val g3 = gm.commitChangeSet(g2, gm.transactionWithChangeSet(g2) { t ->
            t.setNodeProperty<FilterNode>(filter.id.path.appendProperty(d.name.identity), "again")
            slice = t.addSliceFieldsNode {
                projectedFieldsSlice = listOf(ElementFactory.createProjectedField("a"), ElementFactory.createProjectedField("b"))
            }
            val list = slice!!.id.path.appendProperty(PropertyPointer("projectedFieldsSlice"))
            // List trace from [a, b]: item 1 gets newName B, inserting z at 0 gives [z, a, b],
            // deleting item 1 gives [z, b], and replacing item 0 with y gives [y, b].
            t.setNodeProperty<SliceFieldsNode>(list.appendListIndex(1).appendProperty(PropertyPointer("newName")), "B")
            t.insertListItemAt(list.appendListIndex(0), ElementFactory.createProjectedField("z"))
            t.deleteListItem(list.appendListIndex(1))
            t.replaceListItem(list.appendListIndex(0), ElementFactory.createProjectedField("y"))
        })
        assertEquals("again", g3.nodeById(filter.id).name)
        // A name-only edit does not replace the stored draft original, which is still the filter
        // from before its first edit.
        assertEquals(DraftNode(filter), g3.getDraftOrNull(filter.id))
        val fields = (g3.nodeById(slice!!.id) as SliceFieldsNode).projectedFieldsSlice
        assertEquals(listOf("y" to "", "b" to "B"), fields.map { it.oldName to it.newName })
        // the declaration reads values back along the same paths
        val list = slice!!.id.path.appendProperty(PropertyPointer("projectedFieldsSlice"))
        // getObjectByPathJs wraps the value it finds; an index past the end of the list gives
        // null.
        assertEquals("B", g3.getObjectByPathJs<String>(list.appendListIndex(1).appendProperty(PropertyPointer("newName")))!!.value)
        assertEquals(2, g3.getObjectByPathJs<Array<Any>>(list)!!.value.size)
        assertNull(g3.getObjectByPathJs<Any>(list.appendListIndex(5)))
        // y's newName is empty, so it counts as default or empty; the non-empty list does not.
        assertTrue(g3.propertyIsDefaultOrEmpty(list.appendListIndex(0).appendProperty(PropertyPointer("newName"))))
        assertFalse(g3.propertyIsDefaultOrEmpty(list))
        // clearList returns the node with an empty list; this transaction's change set is never
        // committed.
        gm.transactionWithChangeSet(g3) { t ->
            assertEquals(emptyList(), t.clearList<SliceFieldsNode>(list).projectedFieldsSlice)
        }

        // a nested property called name is content: renaming a column by path makes a draft
        val sample = SampleFlows.build()
        val source = sample.single<EditableSourceNode>()
        // Unlike a node's top-level name, the name of a schema column is content, so this edit
        // makes the source a draft.
        val columnName = source.id.path.appendProperty(PropertyPointer("schema")).appendListIndex(0).appendProperty(PropertyPointer("name"))
        val renamed = gm.commitChangeSet(sample, gm.transactionWithChangeSet(sample) { t -> t.setNodeProperty<EditableSourceNode>(columnName, "first") })
        assertEquals("first", (renamed.nodeById(source.id) as EditableSourceNode).schema[0].name)
        assertEquals(DraftNode(source), renamed.getDraftOrNull(source.id))
    }

    @Test
    fun `checkLink finds a cycle through node references`() {
        gm.transactionWithChangeSet(ElementFactory.createGraphDeclaration()) { t ->
            val src = t.addEditableSourceNode { }
            val a = t.addFilterNode { inputNode = NodeReference(src.id) }
            // With only source -> a there is no cycle.
            assertEquals(GraphTransaction.CheckResult.Acyclic, t.checkLink(a.id.path))
            val b = t.addFilterNode { inputNode = NodeReference(a.id) }
            // Pointing a at b, which already reads a, closes a loop of two nodes.
            val a2 = t.modifyNode(a) { setValue("inputNode", NodeReference(b.id)) }
            val found = assertIs<GraphTransaction.CheckResult.CycleFound>(t.checkLink(a2.id.path))
            assertEquals(setOf(a.id, b.id), found.cycle.toSet())
            assertEquals(2, found.cycle.size)
            // only a path ending in a node pointer can add an edge
            assertEquals(GraphTransaction.CheckResult.Acyclic, t.checkLink(a.id.path.appendProperty(PropertyPointer("inputNode"))))
            // Checking an unknown node id fails.
            assertFailsWith<IllegalArgumentException> { t.checkLink(NodeId("missing").path) }
        }
    }

    @Test
    fun `draft, apply and revert`() {
        val g = appliedFlow()
        val filter = g.single<FilterNode>()
        val src = g.single<EditableSourceNode>()
        val note = g.single<NotesNode>()
        val drafted = gm.commitChangeSet(g, gm.transactionWithChangeSet(g) { t ->
            t.modifyNode(filter) { setValue("mode", otherMode) }
            // makeDraft drafts an applied node without changing it, so the stored original equals
            // the current node.
            t.makeDraft(src.id)
            t.makeDraft(note.id)
        })
        assertEquals(DraftNode(filter), drafted.getDraftOrNull(filter.id))
        assertEquals(DraftNode(src), drafted.getDraftOrNull(src.id))
        // a UINode never becomes a draft, even through makeDraft
        assertFalse(drafted.isDraft(note.id))

        // revertNode puts back each stored original and removes that node's draft.
        val reverted = gm.commitChangeSet(drafted, gm.transactionWithChangeSet(drafted) { t ->
            t.revertNode(filter.id)
            t.revertNode(src.id)
        })
        assertEquals(filter, reverted.nodeById(filter.id))
        assertEquals(src, reverted.nodeById(src.id))
        assertFalse(reverted.hasDraftNodes)

        // applyNode keeps the filter's edit and clears only the filter's draft, so the source
        // stays a draft.
        val applied = gm.commitChangeSet(drafted, gm.transactionWithChangeSet(drafted) { it.applyNode(filter.id) })
        assertEquals(otherMode, (applied.nodeById(filter.id) as FilterNode).mode)
        assertEquals(setOf(src.id), applied.draftNodesSet)

        // a copy of a draft node must not be applied
        gm.transactionWithChangeSet(drafted) { t ->
            assertFalse(t.copyNode(drafted.nodeById(filter.id)).shouldApply)
        }
        // reverting a never-applied added node removes it
        val added = gm.transactionWithChangeSet(g) { t ->
            t.modifyNode(t.addFilterNode { }) { setValue("mode", otherMode) }
        }
        // The node was edited in the transaction that added it, so it commits as a draft with no
        // applied version.
        val g1 = gm.commitChangeSet(g, added)
        val newId = added.addedNodes.single().node.id
        assertTrue(g1.isDraft(newId))
        // With no applied version to return to, reverting deletes the node, which gives back the
        // original set of nodes.
        val cs = gm.transactionWithChangeSet(g1) { t -> t.revertNode(newId) }
        assertEquals(listOf(newId), cs.deletedNodes.map { it.node.id })
        assertEquals(g.nodes, gm.commitChangeSet(g1, cs).nodes)
    }

    @Test
    fun `deleting an input node clears the reference of its follower`() {
        val g = appliedFlow()
        val src = g.single<EditableSourceNode>()
        val filter = g.single<FilterNode>()
        // Deleting the source also rewrites the filter, whose inputNode then points at
        // NodeId.empty; only the source is listed as deleted.
        val cs = gm.transactionWithChangeSet(g) { t -> t.deleteNodeById(src.id) }
        assertEquals(listOf(src.id), cs.deletedNodes.map { it.node.id })
        val g2 = gm.commitChangeSet(g, cs)
        assertEquals(NodeId.empty, (g2.nodeById(filter.id) as FilterNode).inputNode.nodeId)
        assertFalse(src.id in g2.nodes)
    }

    @Test
    fun `transaction rules and error paths`() {
        val g = appliedFlow()
        val filter = g.single<FilterNode>()
        lateinit var tx: GraphTransaction
        // tx is kept after the lambda so the test can call it once the transaction is committed.
        val cs = gm.transactionWithChangeSet(g) { t ->
            tx = t
            // an edit that changes nothing records nothing
            assertEquals(filter, t.modifyNode(filter) { setValue("mode", filter.mode) })
            // an added then deleted node leaves no trace
            val n = t.addNotesNode { }
            t.deleteNode(n)
            // a replaced instance is no longer known
            t.modifyNode(filter) { setValue("mode", otherMode) }
            // modifyNode replaced the filter, so the old instance is no longer known and both
            // delete and copy reject it.
            assertFailsWith<IllegalArgumentException> { t.deleteNode(filter) }
            assertFailsWith<IllegalArgumentException> { t.copyNode(filter) }
            assertFailsWith<IllegalArgumentException> { t.deleteNodeById(NodeId("missing")) }
            assertFailsWith<IllegalArgumentException> { t.applyNode(NodeId("missing")) }
            assertFailsWith<IllegalArgumentException> { t.revertNode(NodeId("missing")) }
            // A path that names only the node and no property is rejected, and so is a path whose
            // second item is another node root.
            assertFailsWith<IllegalArgumentException> { t.setNodeProperty<FilterNode>(filter.id.path, 1) }
            assertFailsWith<IllegalArgumentException> {
                t.setNodeProperty<FilterNode>(PathIdentity(arrayOf(filter.id.path.rootItem, filter.id.path.rootItem)), 1)
            }
            assertFailsWith<IllegalArgumentException> {
                t.setNodeProperty<FilterNode>(NodeId("missing").path.appendProperty(PropertyPointer("name")), "x")
            }
            // Adding a node that already exists is rejected.
            assertFailsWith<IllegalArgumentException> { t.addNodeInternal(g.single<NotesNode>()) }
            t.deleteNodeById(g.single<NotesNode>().id)
            // A note deleted in this transaction cannot be reverted and fails with
            // IllegalStateException.
            assertFailsWith<IllegalStateException> { t.revertNode(g.single<NotesNode>().id) }
        }
        // The net result is the filter mode edit, no additions because the note was added and then
        // deleted, and the deleted note.
        assertEquals(1, cs.modifiedNodes.size)
        assertTrue(cs.addedNodes.isEmpty())
        assertEquals(1, cs.deletedNodes.size)
        // Once the lambda returns the transaction is committed, and every later edit fails.
        assertTrue(tx.isAlreadyCommited())
        assertFailsWith<IllegalArgumentException> { tx.addNodeByType(FilterNodeIntrospection) { } }
        assertFailsWith<IllegalArgumentException> { tx.modifyNode(filter) { setValue("name", "late") } }
        assertFailsWith<IllegalArgumentException> { tx.deleteNodeById(filter.id) }
        assertFailsWith<IllegalArgumentException> {
            tx.setNodeProperty<FilterNode>(filter.id.path.appendProperty(PropertyPointer("name")), "late")
        }
        assertTrue(gm.emptyTransactionChangeSet().isEmpty())
    }
}
