/*
 * Holds an editable source declaration whose rows are stored inline as lists of values, one inner
 * list per row.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.types.graph.field.CompiledField

class DeclaredEditableSourceNode constructor(
    override val declaration: EditableSourceNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,

    val data: List<List<Any?>>,
    override val importedFields: List<FieldDeclaration>
) : DeclaredNode(
    declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo
),
    DeclaredSourceNode {

    /**
     * Evaluated once, at construction, from the data list passed in.
     */
    val isEmpty = data.isEmpty()

    /**
     * Starts null, and no filter is ever assigned because nothing in this class calls the private
     * setter.
     */
    override var filter: DeclaredFilterExpression? = null
        private set

}
