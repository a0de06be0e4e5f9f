/*
 * Path step for a list position, printed in brackets, e.g. [2].
 */
package ai.garrovio.types.identifiers.pointers

data class IndexPointer(val value: Int) : ItemPointer {
    override fun toString(): String = "[$value]"
}
