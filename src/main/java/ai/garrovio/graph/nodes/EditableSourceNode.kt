/*
 * Holds a user-edited table as a graph node: declared column and row counts, a schema of field
 * declarations, and rows of primitive value expressions. Every editing method runs its changes
 * inside transaction.modifyEditableSourceNode and returns the node that builder yields, and most
 * of them renumber row ids to match row positions. The counts are stored separately from the
 * schema and data sizes, so the editing methods update both together. compile does not reject
 * mismatches between them; it attaches highlighter errors and still types each cell by its column.
 * applyOnSiteCalculation builds a preview straight from schema and data.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfoBuilder
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.tools.FormattingUtils
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.highlighter.DataError
import ai.garrovio.core.highlighter.SchemaSizeError
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.PreviewCellView
import ai.garrovio.core.table.TableColumnBuilder
import ai.garrovio.core.table.TableData
import ai.garrovio.core.table.TableRowMeta
import ai.garrovio.expressions.declared.DeclaredPrimitiveValueExpression
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyEditableSourceNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredEditableSourceNode
import ai.garrovio.graph.nodes.base.BaseNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.introspection.EditableSourceNodeIntrospection
import ai.garrovio.graph.types.RowType
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.graph.utils.reformatValuesInColumn
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.selection.RangesSelection
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable node whose columns and rows default to 2 and 3, with empty schema and data until
 * initiate or an edit fills them.
 */
@Serializable
@SerialName("EditableSourceNode")
data class EditableSourceNode(
  override val id: NodeId,
  override val version: Int = 1,
  override val name: String = StringTypeIntrospection.defaultValue,
  override val x: Int = IntTypeIntrospection.defaultValue,
  override val y: Int = IntTypeIntrospection.defaultValue,
  override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,

  val columns: Int = 2,
  val rows: Int = 3,
  val schema: List<FieldDeclaration> = emptyList(),
  val data: List<RowType> = emptyList(),
) : BaseNode, OnSiteCalculationNode {

  val schemaSize: Int
    get() = schema.size

  val dataSize: Int
    get() = data.size

  override val typeKind: TypeKindEnum get() = TypeKindEnum.Node

  override val typeId: String get() {
    return "EditableSourceNode"
  }

  override val introspectionDescriptor: EditableSourceNodeIntrospection
    get() = EditableSourceNodeIntrospection

  override fun dependsOn(): Set<NodeId> = emptySet()

  override fun connect(transaction: GraphTransaction, connectBundle: ConnectBundle): EditableSourceNode {
    return this
  }

  override fun disconnect(transaction: GraphTransaction): Node {
    return this
  }

  /**
   * Builds a row with the given id and `columns` empty expressions.
   */
  private fun emptyRow(id: Int, columns: Int): RowType {
    return RowType(
      id = id,
      values = List(columns) { PrimitiveValueExpression.empty },
    )
  }

  override fun initiate(
    transaction: GraphTransaction,
    compiledGraph: CompiledGraph,
    initialCreatedOptions: InitialCreatedOptions,
    elementFactory: ElementFactory
  ): Node {
    // With no editable source in the creation options, the node is filled with rows × columns
    // empty cells and String fields with generated names. With the defaults that is 3 rows of 2
    // empty cells.
    return if (initialCreatedOptions.editableSource == null) {
      transaction.modifyEditableSourceNode(this) {
        data = List(rows) { i -> emptyRow(i, columns) }
        val names = NameUtils.newNames(emptySet(), List(columns) { "" })
        schema = names.map { name ->
          FieldDeclaration(
            name = name ?: throw IllegalArgumentException("No name generated for field $name"),
            type = PrimitiveType.String
          )
        }
      }
    } else {
      // Otherwise the supplied header and table replace the content through rewriteTable.
      rewriteTable(
        transaction = transaction,
        header = initialCreatedOptions.editableSource.header,
        table = initialCreatedOptions.editableSource.table
      )
    }
  }

  override fun compile(commitContext: CommitContext): DeclaredEditableSourceNode {
    val node = this

    return commitContext.addNode(node) {
      applyScope(node.introspectionDescriptor.name)

      elementScope(node.introspectionDescriptor.columns) {
        compileInt(node.columns)
      }

      elementScope(node.introspectionDescriptor.rows) {
        compileInt(node.rows)
      }

      // The set of used names is built only if some column name is blank.
      val usedNames by lazy { node.schema.map { it.name }.toHashSet() }

      elementScope(node.introspectionDescriptor.schema) {
        // A count mismatch is only highlighted; the fields are still emitted one per schema entry.
        if (node.columns != node.schema.size) {
          addHighlighterToScope(
            SchemaSizeError(node.columns, node.schema.size)
          )
        }

        node.schema.mapIndexed { index, f ->
          indexScope(index) {
            // Blank column names get a generated name that does not clash with the existing ones
            val name = if (f.name.isBlank()) {
              NameUtils.newName(usedNames)
            } else {
              f.name
            }

            emitSyntheticField(
              compileFieldDeclaration(f.copy(name = name)),
              node.id,
              FieldModificationStatus.Unaltered
            )
          }
        }
      }

      val columnTypes = node.schema.map { it.type }

      val data = elementScope(node.introspectionDescriptor.data) {
        if (node.rows != node.data.size) {
          addHighlighterToScope(
            DataError("Data size (${node.data.size}) doesn't match rows count (${node.rows}).")
          )
        }

        node.data.mapIndexed { i, row ->
          indexScope(i) {

            if (node.columns != row.values.size) {
              addHighlighterToScope(
                DataError("Row size (${row.values.size}) doesn't match columns count (${node.columns}).")
              )
            }

            elementScope(row.introspectionDescriptor.id) {
              // compileInt returns the id it compiles, so a row whose id differs from its position
              // gets a DataError.
              if (compileInt(row.id) != i) {
                addHighlighterToScope(
                  DataError("Row index (${row.id}) is invalid.")
                )
              }
            }
            elementScope(row.introspectionDescriptor.values) {
              row.values.mapIndexed { j, value ->
                indexScope(j) {
                  // Cells past the end of the schema are compiled with PrimitiveType.default.
                  compilePrimitiveValueExpression(value, columnTypes.getOrElse(j) { PrimitiveType.default })
                }
              }
            }
          }
        }
      }

      // Packs the node, the scope's error and warning flags, hash and field collections, the
      // compiled rows and the raw schema.
      DeclaredEditableSourceNode(
        node,
        hasErrors(),
        hasWarnings(),
        hash,
        resultFieldsCollection,
        fieldsMetaInfoCollection,
        data,
        node.schema
      )
    }
  }

  override fun afterChange(
    transaction: GraphTransaction,
    compiledGraph: CompiledGraph,
    afterChangeBundle: AfterChangeBundle
  ): Node {
    val path = afterChangeBundle.path
    val value = afterChangeBundle.value

    if (skipPathPropertyProcessing(path)) {
      return this
    }

    return transaction.modifyEditableSourceNode(this) {
      val rowsPath = propertyPath(introspectionDescriptor.rows.identity)
      val columnsPath = propertyPath(introspectionDescriptor.columns.identity)

      // value is the new count. For example, with 3 rows, setting 5 appends empty rows with ids 3
      // and 4, and setting 1 keeps only the first row.
      if (path == rowsPath) {
        data = if (data.size > value as Int) {
          data.take(value)
        } else {
          data + List(value - data.size) { i ->
            emptyRow(i + data.size, columns)
          }
        }
      } else if (path == columnsPath) {
        // Shrinking the column count truncates the schema and every row to the first `value`
        // entries.
        if (schema.size > value as Int) {
          schema = schema.take(value)
          data = data.map { row ->
            row.copy(values = row.values.take(value))
          }
        } else {
          // Growing names the new columns after the highest used index, or from "Column 1" when
          // none is used. For example, if the last used index is 4, growing by 2 adds "Column 5"
          // and "Column 6", and their cells are filled with "null" expressions.
          val diff = value - schema.size
          val usedNames = schema.map { it.name }.filter { it.isNotEmpty() }.toHashSet()
          val lastUsedIndex = NameUtils.getUsedIndexes(usedNames).lastOrNull() ?: 0

          schema = schema.plus(
            List(diff) { i ->
              FieldDeclaration(
                name = "Column ${lastUsedIndex + i + 1}",
                type = PrimitiveType.String
              )
            }
          )

          data = data.map { row ->
            row.copy(values = row.values + List(diff) { PrimitiveValueExpression("null") })
          }
        }
      }

      // Row ids always follow the row positions
      data = data.mapIndexed { index, primitiveValueExpressions ->
        primitiveValueExpressions.copy(id = index)
      }
    }
  }

  /**
   * An empty row is spliced in at index, and later rows shift down and get new ids. An index past
   * the end appends the row, and a negative index makes take throw.
   */
  fun addRowAt(transaction: GraphTransaction, index: Int): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      data = data.take(index) + emptyRow(index, columns) + data.drop(index)
      data = data.mapIndexed { index, primitiveValueExpressions ->
        primitiveValueExpressions.copy(id = index)
      }
      rows += 1
    }
  }

  /**
   * Keeps only rows whose position is absent from rowsIndexes, then renumbers them. The index
   * lookup is a linear scan for each row.
   */
  fun deleteRows(transaction: GraphTransaction, rowsIndexes: Array<Int>): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      data = data
        .filterIndexed { index, _ -> rowsIndexes.indexOf(index) == -1 }
        .mapIndexed { index, primitiveValueExpressions ->
          primitiveValueExpressions.copy(id = index)
        }
      rows -= rowsIndexes.size
    }
  }

  /**
   * Each selected row is followed by an identical copy. For example, rows [a, b, c] with indexes
   * [1] become [a, b, b, c], with ids 0 to 3 after renumbering.
   */
  fun duplicateRows(transaction: GraphTransaction, rowsIndexes: Array<Int>): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      data = data.flatMapIndexed { index, primitiveValueExpressions ->
        if (rowsIndexes.indexOf(index) == -1) {
          listOf(primitiveValueExpressions)
        } else {
          listOf(primitiveValueExpressions, primitiveValueExpressions)
        }
      }
      data = data.mapIndexed { index, primitiveValueExpressions ->
        primitiveValueExpressions.copy(id = index)
      }
      rows += rowsIndexes.size
    }
  }

  /**
   * Returns the last index that NameUtils.getUsedIndexes reports for the non-empty column names,
   * or 0 when it reports none.
   */
  private fun getLastUsedColumnIndex(): Int {
    val usedNames = schema.filter { it.name.isNotEmpty() }
      .map { it.name }
      .toHashSet()
    return NameUtils.getUsedIndexes(usedNames).lastOrNull() ?: 0
  }

  fun addColumnAt(
    transaction: GraphTransaction,
    index: Int,
    name: String = "",
    type: FieldType = PrimitiveType.String,
  ): EditableSourceNode {
    // The default name is computed from the schema as it is before the insert.
    val nameToAssign = name.ifEmpty { "Column ${getLastUsedColumnIndex() + 1}" }

    return transaction.modifyEditableSourceNode(this) {
      // The new field and an empty cell in every row go in at the same index, so columns stay
      // aligned.
      schema = schema.take(index) + FieldDeclaration(name = nameToAssign, type = type) + schema.drop(index)
      columns += 1
      data = data.map { row ->
        row.copy(
          values = row.values.take(index) + PrimitiveValueExpression.empty + row.values.drop(index)
        )
      }
    }
  }

  /**
   * Stores newValue as the raw expression without reformatting it to the column type. Out-of-range
   * row or column indexes throw.
   */
  fun changeValue(transaction: GraphTransaction, column: Int, row: Int, newValue: String): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      val newValues = data[row].values.toMutableList().apply {
        this[column] = PrimitiveValueExpression(newValue)
      }
      data = data.toMutableList().apply {
        this[row] = this[row].copy(values = newValues)
      }
    }
  }

  fun insertTable(
    transaction: GraphTransaction,
    column: Int,
    row: Int,
    header: Array<String>,
    table: Array<Array<String>>
  ): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      // The widest pasted row sets the block width. An empty table throws NoSuchElementException.
      val numberOfColumns = table.maxOfOrNull { it.size } ?: throw NoSuchElementException()
      // For example, pasting a block 3 cells wide at column 2 into a 4-column table needs 2 + 3 -
      // 4 = 1 new column.
      val neededColumns = column + numberOfColumns - columns

      // Grow the table so that the inserted block fits
      if (neededColumns > 0) {
        val indexToUse = getLastUsedColumnIndex() + 1

        schema += List(neededColumns) { i ->
          FieldDeclaration(name = "Column ${indexToUse + i}")
        }
        columns += neededColumns
        data = data.map { rowType ->
          rowType.copy(values = rowType.values + List(neededColumns) { PrimitiveValueExpression.empty })
        }
      }

      // The rows are grown the same way. For example, 4 pasted rows at row 5 of a 6-row table add
      // 5 + 4 - 6 = 3 empty rows with ids 6 to 8.
      val neededRows = row + table.size - rows
      if (neededRows > 0) {
        data += List(neededRows) { i ->
          emptyRow(id = rows + i, columns = columns)
        }
        rows += neededRows
      }

      // Works on a mutable copy of every row's cells so that the pasted cells can be assigned in
      // place.
      val newData = data.map { it.values.toMutableList() }
      for (columnIndex in 0 until numberOfColumns) {
        // Missing cells in shorter pasted rows are passed as null, so every column hands
        // reformatValuesInColumn a value for each pasted row. A null result is written as an empty
        // string.
        val columnValues = table.map { if (columnIndex < it.size) it[columnIndex] else null }
        val reformatted = reformatValuesInColumn(columnValues, schema[column + columnIndex].type)
        reformatted.forEachIndexed { rowIndex, value ->
          newData[row + rowIndex][column + columnIndex] = PrimitiveValueExpression(value ?: "")
        }
      }

      // Rebuilds the rows with ids equal to their positions.
      data = newData.mapIndexed { index, values -> RowType(id = index, values = values) }

      // Header names rename columns by absolute position starting at column 0, not at the paste
      // column. For example, a 2-name header pasted at column 3 renames columns 0 and 1.
      schema = schema.mapIndexed { index, fieldDeclaration ->
        val headerName = header.getOrNull(index)
        if (headerName != null) {
          fieldDeclaration.copy(name = headerName)
        } else {
          fieldDeclaration
        }
      }
    }
  }

  /**
   * Sets the counts from the header and the table. Rows longer than the header are cut to it, and
   * shorter rows keep their length, which compile then reports as a row size DataError.
   */
  fun rewriteTable(transaction: GraphTransaction, header: Array<String>, table: Array<Array<String>>): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      columns = header.size
      rows = table.size
      schema = header.map { FieldDeclaration(it) }
      data = table.mapIndexed { index, values ->
        RowType(id = index, values = values.take(columns).map { PrimitiveValueExpression(it) })
      }
    }
  }

  /**
   * input and preview are not read, and the view comes only from this node's schema and data. Each
   * schema entry becomes a column whose values are that index's expression in every row.
   */
  override fun applyOnSiteCalculation(
    input: TableData?,
    cellView: CellView,
    preview: Boolean,
  ): CellView {
    val rowsMeta = data.map {
      TableRowMeta(
        id = it.id
      )
    }
    val columnsList = schema.mapIndexed { index, fieldDeclaration ->
      val field = FieldInfoBuilder(
        id = fieldDeclaration.id,
        index = index,
        name = fieldDeclaration.name,
        type = fieldDeclaration.type,
        metaInfo = null,
        modificationStatus = FieldModificationStatus.Unaltered
      ).build()
      val values = data.map { row ->
        row.values[index].expression
      }
      TableColumnBuilder(
        field = field,
        createdNow = true,
        rows = values.size,
      ).appendRows(rows = values)
        .build()
    }
    return PreviewCellView(rowsMeta, columnsList)
  }

  /**
   * A cell is cleared when any range covers it.
   */
  fun clearSelectedCells(transaction: GraphTransaction, ranges: RangesSelection): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      data = data.mapIndexed { rowIndex, row ->
        row.copy(
          values = row.values.mapIndexed { colIndex, v ->
            // Open-ended ranges reach to the last row or column
            val range = ranges.values.any {
              // For example, a range with topRow 1, no bottomRow, and leftColumn and rightColumn 0
              // in a 5-row table clears column 0 of rows 1 to 4.
              rowIndex in it.topRow..(it.bottomRow ?: (rows - 1)) &&
                colIndex in it.leftColumn..(it.rightColumn ?: (columns - 1))
            }
            if (range){
              PrimitiveValueExpression.empty
            } else {
              v
            }
          }
        )
      }
    }
  }

  /**
   * A null name or type keeps the field's current value.
   */
  fun changeColumn(
    transaction: GraphTransaction,
    index: Int,
    name: String?,
    type: FieldType?
  ): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      schema = schema.mapIndexed { i, field ->
        if (i == index) {
          field.copy(
            name = name ?: field.name,
            type = type ?: field.type
          )
        } else {
          field
        }
      }
      // Cell values are reformatted only when a new type is given. Each cell is rewritten from the
      // reformatted column, and a null result becomes an empty string.
      type?.let {
        val column = data.map { it.values[index].expression }
        val reformatted = reformatValuesInColumn(column, schema[index].type)
        data = data.mapIndexed { row, item ->
          item.copy(
            values = item.values.mapIndexed { i, v ->
              if (i == index) {
                PrimitiveValueExpression(reformatted[row] ?: "")
              } else {
                v
              }
            }
          )
        }
      }
    }
  }

  /**
   * Returns -1 when no field has that id.
   */
  fun findColumnIndexById(columnId: String): Int {
    return schema.indexOfFirst { it.id == columnId }
  }

  /**
   * Removes the column first, then inserts it at position + offset in the shortened list. For
   * example, [A, B, C, D] with position 0 and offset 2 becomes [B, C, A, D]. Rows are permuted the
   * same way.
   */
  fun moveColumn(transaction: GraphTransaction, position: Int, offset: Int): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      schema = schema.toMutableList().apply {
        val item = removeAt(position)
        add(position + offset, item)
      }
      data = data.map {
        it.copy(
          values = it.values.toMutableList().apply {
            val item = removeAt(position)
            add(position + offset, item)
          }
        )
      }
    }
  }

  /**
   * Drops the listed positions from the schema and every row, and reduces the count by the array
   * length.
   */
  fun deleteColumns(transaction: GraphTransaction, columnsIndexes: Array<Int>): EditableSourceNode {
    return transaction.modifyEditableSourceNode(this) {
      schema = schema.filterIndexed { index, _ -> columnsIndexes.indexOf(index) == -1 }
      columns -= columnsIndexes.size
      data = data.map {
        it.copy(
          values = it.values.filterIndexed { index, _ -> columnsIndexes.indexOf(index) == -1 }
        )
      }
    }
  }

  /**
   * Unlike getLastUsedColumnIndex, this picks the smallest positive index not in use. For example,
   * with indexes 1 and 3 in use it returns the default name for 2.
   */
  fun newColumnName(): String {
    val usedNames = schema.map { it.name }
      .filter { it.isNotEmpty() }
      .toHashSet()
    val usedIndexes = NameUtils.getUsedIndexes(usedNames)

    var current = 1
    while (usedIndexes.contains(current)) {
      current += 1
    }

    return NameUtils.defaultName(current)
  }

  /**
   * The bounds are checked against the stored counts, not against the data and schema sizes. A
   * cell is valid when parsing it as its column type yields a non-null value.
   */
  fun isValid(col: Int, row: Int): Boolean {
    // Cells beyond the rows or columns count are invalid. A garrovio null is always valid, whatever
    // the column type.
    return if (col <= columns - 1 && row <= rows - 1) {
      val value = data[row].values[col]
      val type = schema[col].type

      return FormattingUtils.isGarrovioNull(value.expression) ||
        DeclaredPrimitiveValueExpression.parsePrimitiveValueOrNull(value, type).value != null
    } else {
      false
    }
  }

  /**
   * Returns null for a cell beyond the row or column count, so callers can tell that case apart
   * from an empty cell.
   */
  fun getRawValue(col: Int, row: Int): String? {
    return if (col <= columns - 1 && row <= rows - 1) {
      val value = data[row].values[col].expression
      // A garrovio null is returned as an empty string.
      if (FormattingUtils.isGarrovioNull(value)) "" else value
    } else {
      null
    }
  }

}
