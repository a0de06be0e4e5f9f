/*
 * Path step naming an object property; prints as a dot plus the name.
 */
package ai.garrovio.types.identifiers.pointers

data class PropertyPointer(val propName: String) : ItemPointer {
    override fun toString(): String = ".$propName"
}
