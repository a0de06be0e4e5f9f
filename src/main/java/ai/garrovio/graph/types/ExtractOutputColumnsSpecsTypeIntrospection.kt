/*
 * Describes ExtractOutputColumnsSpecsType for the introspection framework. It builds a default
 * value from the Boolean and Int introspections' own defaults. It registers the two fields through
 * addField, each with a property bag of display and range hints. It exposes those fields through
 * properties and wraps values in ExtractOutputColumnsSpecsTypeBuilder for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.OutputColumnsSpecsTypeIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.BooleanTypeViewKind
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection

object ExtractOutputColumnsSpecsTypeIntrospection :
    TypeIntrospectionBase<ExtractOutputColumnsSpecsType>(),
    OutputColumnsSpecsTypeIntrospection<ExtractOutputColumnsSpecsType> {

    override fun createBuilder(value: ExtractOutputColumnsSpecsType): ExtractOutputColumnsSpecsTypeBuilder = ExtractOutputColumnsSpecsTypeBuilder(value)

    /**
     * Each field's default comes from its type's introspection, so the default changes whenever
     * those base defaults change.
     */
    override val defaultValue: ExtractOutputColumnsSpecsType =
        ExtractOutputColumnsSpecsType(
            constructArray = BooleanTypeIntrospection.defaultValue,
            numberOfColumns = IntTypeIntrospection.defaultValue
        )

    /**
     * Shown as a segment view: true is labelled "Array" and false is labelled "Columns".
     */
    val constructArray = addField(
        ExtractOutputColumnsSpecsType::constructArray, BooleanTypeIntrospection, false,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.booleanTypeViewKind to BooleanTypeViewKind.Segment,
                Property.trueBooleanTypeText to "Array",
                Property.falseBooleanTypeText to "Columns"
            )
        )
    )

    /**
     * The property bag sets a minimum value of 1 and a maximum value of 50 for the column count.
     */
    val numberOfColumns = addField(
        ExtractOutputColumnsSpecsType::numberOfColumns, IntTypeIntrospection, false,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.minValue to 1,
                Property.maxValue to 50
            )
        )
    )

    /**
     * Lists the two fields registered above, in declaration order.
     */
    override val properties = listOf(
        constructArray,
        numberOfColumns
    )

}
