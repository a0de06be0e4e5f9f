/*
 * Provides helpers that pick default columns from creation options, test whether a column resolves
 * to a numeric type, and give unique result column names to columns being divided.
 * fillColumnsToDivide folds over the input columns and carries a growing set of used names, so
 * each name it hands out becomes unavailable to the columns that follow.
 */
package ai.garrovio.graph.declared

import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.types.ColumnName
import ai.garrovio.graph.types.ColumnToDivide
import ai.garrovio.graph.types.ColumnToDivideBuilder
import ai.garrovio.graph.types.OutputColumnsSpecsType
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.pointers.PathIdentity

/**
 * Returns defaultList when the options hold no column names; otherwise maps every name through
 * toListItem, keeping their order.
 */
fun <TList> getDefaultMultipleColumns(
    options: InitialCreatedOptions,
    toListItem: (String) -> TList,
    defaultList: List<TList>
) =
    when {
        options.columnNames.isEmpty() -> defaultList
        else -> options.columnNames.map { toListItem(it) }
    }

/**
 * Gives a reference only when exactly one column name is set; zero or several names give null.
 */
fun getDefaultSingleColumn(options: InitialCreatedOptions, elementFactory: ElementFactory): ColumnReferenceExpression? =
    options.columnNames.singleOrNull()?.let { elementFactory.createColumnReferenceExpressionFromColumnName(it) }

/**
 * Resolves the reference at nodePath and is true only for Integer or Float; a column that does not
 * resolve gives false.
 */
fun isNumericColumn(
    nodePath: PathIdentity,
    columnReferenceExpression: ColumnReferenceExpression,
    compiledGraph: CompiledGraph
) = compiledGraph.resolveColumnExpression(nodePath, columnReferenceExpression)?.let { splittingField ->
    listOf(PrimitiveType.Integer, PrimitiveType.Float).any { it == splittingField.type }
} ?: false

// Names already given to result columns count as taken for the columns processed after them.
fun fillColumnsToDivide(
    columnsToProcess: List<ColumnToDivide>,
    outputColumnsSpecs: OutputColumnsSpecsType,
    takenNames: Set<String>,
    nameTemplate: String,
) =
    columnsToProcess.fold(Pair(takenNames.toMutableSet(), listOf<ColumnToDivide>())) { (alreadyUsedNames, acc), columnToDivide ->
        val builder = ColumnToDivideBuilder(columnToDivide)

        builder.resultColumnNames = when {
            // In array mode each column gets a single name of nameTemplate plus its column name,
            // with "other_" prefixed until the name is free; e.g. template "arr_" and column "x"
            // with "arr_x" taken gives "other_arr_x".
            outputColumnsSpecs.constructArray -> {
                var possibleName = "${nameTemplate}${builder.columnToProcess.columnName}"

                while (alreadyUsedNames.contains(possibleName)) {
                    possibleName = "other_$possibleName"
                }

                ColumnName(possibleName).let { listOf(it) }
            }
            else -> {
                // Otherwise numberOfColumns names are made as column_1 to column_n, e.g. "x_1" and
                // "x_2" for n = 2; a taken name gets the template prefix first, then "other_"
                // prefixes until it is free.
                outputColumnsSpecs.numberOfColumns.let {
                    List(it) {
                        var possibleName = "${builder.columnToProcess.columnName}_${it + 1}"

                        if (alreadyUsedNames.contains(possibleName)) {
                            possibleName = "${nameTemplate}${possibleName}"

                            while (alreadyUsedNames.contains(possibleName)) {
                                possibleName = "other_$possibleName"
                            }
                        }

                        ColumnName(possibleName)
                    }
                }
            }
        }.also { names -> alreadyUsedNames.addAll(names.map { it.name }) }

        // The built column carries its new names, the list keeps input order, and .second drops
        // the used-name set.
        Pair(alreadyUsedNames, acc + listOf(builder.build()))
    }
        .second
