/*
 * Holds a ProjectedField together with an id and a position, and serializes under the name
 * "ProjectedField" rather than the class name. compile visits the three fields in declaration
 * order, opening one element scope per field keyed by the matching property of
 * SavedProjectedFieldIntrospection. Inside each scope it compiles the nested field as a
 * descriptor, the id as a string and the position as an int.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.CompilableDescriptor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ProjectedField")
data class SavedProjectedField(
    val field: ProjectedField,
    val id: String,
    val position: Int,
) : SupportsIntrospection, TypeKindProvider, CompilableDescriptor<SavedProjectedField> {
    override val introspectionDescriptor: SavedProjectedFieldIntrospection
        get() = SavedProjectedFieldIntrospection

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type

    override fun compile(commitScope: CommitScope, allowEmpty: Boolean): SavedProjectedField {
        commitScope.elementScope(introspectionDescriptor.field) {
            compileDescriptor(field)
        }

        commitScope.elementScope(introspectionDescriptor.id) {
            compileString(id)
        }

        commitScope.elementScope(introspectionDescriptor.position) {
            compileInt(position)
        }

        // Compiling only works through commitScope, so the same instance comes back unchanged.
        return this
    }
}
