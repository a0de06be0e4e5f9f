/*
 * Describes the JoinNodeReference type for introspection by registering each of its three fields
 * with addField, paired with the introspection of the field's value type and with display
 * properties. The same fields are listed in properties, the default value is composed from each
 * field introspection's default, and createBuilder hands out a builder seeded with a given value.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.JoinKind
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.graph.enums.introspection.JoinKindIntrospection

object JoinNodeReferenceIntrospection : TypeIntrospectionBase<JoinNodeReference>() {
    val nodeReference = addField(
        JoinNodeReference::nodeReference,
        ProjectionNodeReferenceIntrospection,
        properties = PropertiesBagMap(
            mapOf(
                Property.humanName to "Right table",
                Property.placeholder to "Pick a node",
            )
        )
    )

    val kind = addField(
        JoinNodeReference::kind,
        JoinKindIntrospection,
        properties = PropertiesBagMap(
            Property.humanName to "Join type"
        )
    )

    /**
     * The keys field is a list whose elements are described by JoiningColumnPairIntrospection, and
     * its properties carry a human name and an addControl entry.
     */
    val joinColumns = addField(
        JoinNodeReference::joinColumns,
        ListTypeIntrospection(
            JoiningColumnPairIntrospection
        ),
        properties = PropertiesBagMap(
            mapOf(
                Property.humanName to "Keys",
                Property.addControl to "Add"
            )
        )
    )

    /**
     * Arguments follow the constructor's order (node reference, join kind, key list), each taken
     * from that field's own introspection default.
     */
    override val defaultValue: JoinNodeReference = JoinNodeReference(

        ProjectionNodeReferenceIntrospection.defaultValue,

        JoinKindIntrospection.defaultValue,

        ListTypeIntrospection(JoiningColumnPairIntrospection).defaultValue
    )

    /**
     * Holds the three field descriptors in constructor order; a field registered with addField but
     * left out of this list would not appear in it.
     */
    override val properties: List<PropertyIntrospection<JoinNodeReference, Any>> =
        listOf(

            nodeReference,

            kind,

            joinColumns
        )

    override fun createBuilder(value: JoinNodeReference): JoinNodeReferenceBuilder =
        JoinNodeReferenceBuilder(value)
}
