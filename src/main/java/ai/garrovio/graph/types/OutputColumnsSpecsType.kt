/*
 * Contract for an output-column spec that compiles into a commit scope as a flag. A column count
 * follows only when no array is constructed.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.CompilableDescriptor
import kotlinx.serialization.SerialName

@SerialName("OutputColumnsSpecsType")
interface OutputColumnsSpecsType : SupportsIntrospection, TypeKindProvider, CompilableDescriptor<OutputColumnsSpecsType> {
    val constructArray: Boolean
    val numberOfColumns: Int

    override fun compile(commitScope: CommitScope, allowEmpty: Boolean): OutputColumnsSpecsType {
        commitScope.compileFlag(constructArray)
        // The count is written only when constructArray is false, so a reader must read the flag
        // first.
        if (!constructArray) {
            commitScope.compileInt(numberOfColumns)
        }
        return this
    }

}
