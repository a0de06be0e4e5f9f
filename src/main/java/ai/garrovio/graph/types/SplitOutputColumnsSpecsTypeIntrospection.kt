/*
 * Describes SplitOutputColumnsSpecsType to the introspection layer. Each field is registered
 * through addField with its base type introspection and display properties. The default value is
 * built from the base types' defaults, and properties lists the registered fields for generic code
 * to walk. createBuilder links this descriptor to SplitOutputColumnsSpecsTypeBuilder for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.OutputColumnsSpecsTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.BooleanTypeViewKind
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection

object SplitOutputColumnsSpecsTypeIntrospection :
    TypeIntrospectionBase<SplitOutputColumnsSpecsType>(), OutputColumnsSpecsTypeIntrospection<SplitOutputColumnsSpecsType> {
    /**
     * Shown as a two-option segment control, where true is labelled "Array" and false "Columns".
     */
    val constructArray = addField(
        SplitOutputColumnsSpecsType::constructArray,
        BooleanTypeIntrospection,
        false,
        properties = PropertiesBagMap(
            mapOf(
                Property.booleanTypeViewKind to BooleanTypeViewKind.Segment,
                Property.trueBooleanTypeText to "Array",
                Property.falseBooleanTypeText to "Columns",
            )
        )
    )
    /**
     * Limited to the range 2 through 50 by the minValue and maxValue properties.
     */
    val numberOfColumns = addField(
        SplitOutputColumnsSpecsType::numberOfColumns,
        IntTypeIntrospection,
        false,
        properties = PropertiesBagMap(
            mapOf(
                Property.minValue to 2,
                Property.maxValue to 50,
            )
        ),
    )
    override val defaultValue = SplitOutputColumnsSpecsType(
        constructArray = BooleanTypeIntrospection.defaultValue,
        numberOfColumns = IntTypeIntrospection.defaultValue,
    )
    /**
     * Lists both fields in declaration order; keep this list in step with the data class
     * constructor and the builder's build().
     */
    override val properties: List<PropertyIntrospection<SplitOutputColumnsSpecsType, Any>> = listOf(
        constructArray,
        numberOfColumns,
    )

    override fun createBuilder(value: SplitOutputColumnsSpecsType) = SplitOutputColumnsSpecsTypeBuilder(value)
}
