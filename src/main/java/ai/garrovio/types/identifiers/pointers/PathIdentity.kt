/*
 * Array-backed path of pointers that grows by copying: every append and every parentPath returns a
 * new PathIdentity. Equality, hash code and text all follow the array's contents, and
 * HashedIdBuilder hashes a path by its text.
 */
package ai.garrovio.types.identifiers.pointers

/**
 * Path from a node down to one of its properties or list items: `[node, property, index, ...]`.
 * Immutable; equal paths are equal (usable as map keys).
 */
class PathIdentity(val path: Array<ItemPointer>) {
    /** The node the path starts from; fails on the empty path. */
    val rootItem: NodePointer get() = path.first() as NodePointer

    /** The path without its last step (the empty path stays empty). */
    val parentPath: PathIdentity get() = if (path.isEmpty()) this else PathIdentity(path.copyOf(path.size - 1).requireNoNulls())

    fun appendProperty(property: PropertyPointer): PathIdentity = append(property)

    fun appendListIndex(index: Int): PathIdentity = append(IndexPointer(index))

    /**
     * Copies the array with the new step at the end and leaves the receiver unchanged.
     */
    private fun append(item: ItemPointer) = PathIdentity(arrayOf(*path, item))

    /** True when the path points at a node itself, not into it. */
    fun isExactNodePath(): Boolean = path.size == 1 && path[0] is NodePointer

    fun isEmpty(): Boolean = path.isEmpty()

    /** True when [other] is this path or lies below it. */
    fun isParentFor(other: PathIdentity): Boolean =
        other.path.size >= path.size && path.indices.all { path[it] == other.path[it] }

    /**
     * Arrays compare by identity, so contentEquals is what lets two equal paths act as the same
     * map key.
     */
    override fun equals(other: Any?): Boolean = other is PathIdentity && path.contentEquals(other.path)

    override fun hashCode(): Int = path.contentHashCode()

    /**
     * For example, node n1 followed by index 2 prints as #n1[2].
     */
    override fun toString(): String = path.joinToString("")
}
