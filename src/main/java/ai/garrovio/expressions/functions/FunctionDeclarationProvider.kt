/*
 * Defines name lookup of callable functions and a default hash contribution built from their
 * names.
 */
package ai.garrovio.expressions.functions

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/** Looks up the functions an expression may call. Hashed by the names of its functions. */
interface FunctionDeclarationProvider : ProvidesHashedId {
    /** The function called [name]: an exact match first, else one whose name differs only in case (e.g. `Sum` for `SUM`). */
    fun getFunction(name: String): FunctionDeclaration?

    /** Every function this provider knows. */
    fun getFunctions(): Collection<FunctionDeclaration>

    /**
     * Only names enter the hash, in getFunctions order, so changing a function's arguments, return
     * type or text leaves the hash unchanged.
     */
    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(getFunctions().map { it.name })
}
