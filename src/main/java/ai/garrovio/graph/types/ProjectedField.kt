/*
 * Models one projected field as its old name, a new name with a flag saying whether it is set, and
 * a deletion flag, serialized under the name "ProjectedField". It reports itself as a Type kind
 * and uses ProjectedFieldIntrospection as its descriptor. compile visits each property in
 * declaration order, inside an element scope keyed by the descriptor's matching entry, then
 * returns the same instance.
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
data class ProjectedField(
    val oldName: String,
    val isNewNameSet: Boolean,
    val newName: String,
    val isDeleted: Boolean,
) : SupportsIntrospection, TypeKindProvider, CompilableDescriptor<ProjectedField> {

    override val introspectionDescriptor: ProjectedFieldIntrospection
            get() = ProjectedFieldIntrospection

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type

    override fun compile(commitScope: CommitScope, allowEmpty: Boolean): ProjectedField {
        commitScope.elementScope(introspectionDescriptor.oldName) {
            compileString(oldName)
        }
        commitScope.elementScope(introspectionDescriptor.isNewNameSet) {
            compileFlag(isNewNameSet)
        }
        // newName is compiled whatever the value of isNewNameSet.
        commitScope.elementScope(introspectionDescriptor.newName) {
            compileString(newName)
        }
        commitScope.elementScope(introspectionDescriptor.isDeleted) {
            compileFlag(isDeleted)
        }
        return this
    }
}
