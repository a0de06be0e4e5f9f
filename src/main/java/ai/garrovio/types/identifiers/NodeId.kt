/*
 * String-backed node id, printed as raw text; it hashes as that string and yields a one-step
 * PathIdentity to itself.
 */
package ai.garrovio.types.identifiers

import ai.garrovio.types.identifiers.pointers.NodePointer
import ai.garrovio.types.identifiers.pointers.PathIdentity
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class NodeId(val id: String) : ProvidesHashedId {
    /** The path to the node itself. */
    val path: PathIdentity get() = PathIdentity(arrayOf(NodePointer(this)))

    fun isEmpty(): Boolean = id.isEmpty()

    fun isNotEmpty(): Boolean = id.isNotEmpty()

    /**
     * Same as isEmpty, since the id cannot be null.
     */
    fun isNullOrEmpty(): Boolean = isEmpty()

    override fun toString(): String = id

    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(id)

    companion object {
        /** No node, e.g. a reference not set yet or a node outside any group. */
        val empty = NodeId("")
        // Renamed JVM getter, so that Empty and empty do not both compile to getEmpty.
        @get:JvmName("emptyNodeId")
        val Empty: NodeId get() = empty
    }
}
