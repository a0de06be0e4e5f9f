/*
 * Mutable list editing over an immutable base. Every edit sets a flag, and build copies the list
 * only when the content really differs.
 */
package ai.garrovio.core.graph.introspection.builder

/** Edits a copy of [base]; [build] returns [base] itself when nothing changed. */
@ElementBuilderMarker
class ListBuilder<T>(private val base: List<T>) : Builder<List<T>> {
    private val items = base.toMutableList()
    private var changed = false

    operator fun get(index: Int): T = items[index]
    operator fun set(index: Int, value: T) { items[index] = value; changed = true }
    fun addAt(index: Int, value: T) { items.add(index, value); changed = true }
    fun removeAt(index: Int): T = items.removeAt(index).also { changed = true }

    /**
     * Both the flag and an equality check are required. For example, set(0, x) where x is already
     * at index 0 marks a change, yet items equals base, so base itself is returned.
     */
    override fun build(): List<T> = if (changed && items != base) items.toList() else base
}
