/*
 * Describes RowsWindow to the introspection framework as a singleton: each of its four fields is
 * registered through addField with its own introspection and a display name, the two row counts
 * also carrying a minimum value of 1, and the same descriptors are then gathered into properties
 * beside a default value and a builder factory.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.IntrospectionTypeKindProvider
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.EndingRowsKind
import ai.garrovio.core.graph.introspection.kind.enums.StartingRowsKind
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.graph.enums.introspection.EndingRowsKindIntrospection
import ai.garrovio.graph.enums.introspection.StartingRowsKindIntrospection

public object RowsWindowIntrospection : TypeIntrospectionBase<RowsWindow>() {
	public val startingRowsKind: PropertyIntrospection<RowsWindow, StartingRowsKind> = addField(
		RowsWindow::startingRowsKind,
		StartingRowsKindIntrospection,
		properties = PropertiesBagMap (
			Property.humanName to "starts from",
		)
	)
	/**
	 * Both counts use the same label "# of rows", so in display only the kind field before each
	 * one tells them apart.
	 */
	public val numberOfStartingRows: PropertyIntrospection<RowsWindow, Int> = addField(
		RowsWindow::numberOfStartingRows,
		IntTypeIntrospection,
		false,
		properties = PropertiesBagMap (mapOf(
			Property.humanName to "# of rows",
			Property.minValue to 1,
		))
	)
	public val endingRowsKind: PropertyIntrospection<RowsWindow, EndingRowsKind> = addField(
		RowsWindow::endingRowsKind,
		EndingRowsKindIntrospection,
		properties = PropertiesBagMap (
			Property.humanName to "ends with",
		)
	)
	public val numberOfEndingRows: PropertyIntrospection<RowsWindow, Int> = addField(
		RowsWindow::numberOfEndingRows,
		IntTypeIntrospection,
		false,
		properties = PropertiesBagMap (mapOf(
			Property.humanName to "# of rows",
			Property.minValue to 1,
		))
	)
	/**
	 * Each kind is taken from its own introspection's default, while both counts start at 0.
	 */
	override val defaultValue: RowsWindow =
		RowsWindow(
			startingRowsKind = StartingRowsKindIntrospection.defaultValue,
			numberOfStartingRows = 0,
			endingRowsKind = EndingRowsKindIntrospection.defaultValue,
			numberOfEndingRows = 0,
		)

	/**
	 * Listed in pairs, each kind followed by its count.
	 */
	override val properties: List<PropertyIntrospection<RowsWindow, Any>> =
		listOf(
			startingRowsKind,
			numberOfStartingRows,
			endingRowsKind,
			numberOfEndingRows,
		)
	/**
	 * Wraps the given value as the starting point of a new RowsWindowBuilder.
	 */
	override fun createBuilder(value: RowsWindow): RowsWindowBuilder = RowsWindowBuilder(value)
}
