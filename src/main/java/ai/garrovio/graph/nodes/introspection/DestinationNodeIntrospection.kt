/*
 * Describes the destination node type, the largest field set in this package. Besides the shared
 * fields and the input node it binds a connection and file-oriented fields: folder, file,
 * separator, escape symbol and a header flag. It also binds database-oriented fields (catalog,
 * schema, table name, overwrite, materialization kind and option, unique key), a row condition, a
 * list of column declarations and three flags. Selector-style fields add placeholder and
 * empty-list texts to their display bags. The properties list collects all of them after
 * initialization, and three factories produce the node, its builder and its GPT describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection
import ai.garrovio.core.graph.introspection.type.connection.TableTypeIntrospection
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.BooleanExpressionIntrospection
import ai.garrovio.graph.enums.introspection.MaterializationOptionIntrospection
import ai.garrovio.graph.enums.introspection.SaveOptionIntrospection
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.graph.nodes.builders.DestinationNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.DestinationNodeGPTDescriber
import ai.garrovio.graph.types.DestinationFileTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers DestinationNode fields with display names; every field added here is listed in properties.
 */
object DestinationNodeIntrospection : NodeIntrospectionBase<DestinationNode>() {
    override val name = addNameField(DestinationNode::name)
    override val x = addXField(DestinationNode::x)
    override val y = addYField(DestinationNode::y)
    override val groupNodeId = addGroupNodeIdField(DestinationNode::groupNodeId)

    val inputNode = addInputNodeField(DestinationNode::inputNode)
    /**
     * This bag has three entries: humanName labels the field, placeholder is the text shown when
     * nothing is chosen, and emptySelectorText is the text shown when no options exist. The
     * catalog and schema fields below repeat this pattern, while the table name field carries only
     * a placeholder.
     */
    val connection = addField(
        DestinationNode::connection, ConnectionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Destination connection", Property.placeholder to "Select connection", Property.emptySelectorText to "No connections found")
    )
    val destinationFolder =
        addField(DestinationNode::destinationFolder, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Folder"))
    val destinationFile =
        addField(DestinationNode::destinationFile, DestinationFileTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "File"))
    val separator =
        addField(DestinationNode::separator, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Separator"))
    val escapeSymbol =
        addField(DestinationNode::escapeSymbol, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Escape symbol"))
    val headersAsFirstRow = addField(
        DestinationNode::headersAsFirstRow, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Headers as first row")
    )
    val saveOption =
        addField(DestinationNode::saveOption, SaveOptionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Save option"))
    /**
     * This field is typed as a plain StringTypeIntrospection even though its bag holds selector
     * texts; the schema name is the same.
     */
    val destinationCatalogName = addField(
        DestinationNode::destinationCatalogName, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Database", Property.placeholder to "Select database", Property.emptySelectorText to "No databases found")
    )
    val destinationSchemaName = addField(
        DestinationNode::destinationSchemaName, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Schema", Property.placeholder to "Select schema", Property.emptySelectorText to "No schemas found")
    )
    val destinationTableName = addField(
        DestinationNode::destinationTableName, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Destination name", Property.placeholder to "New name")
    )
    val overwriteDestination =
        addField(DestinationNode::overwriteDestination, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Rewrite"))
    /**
     * The field named materializationKind is described by TableTypeIntrospection from the
     * connection package and labelled Type. materializationOption, just below, uses its own enum
     * introspection instead.
     */
    val materializationKind =
        addField(DestinationNode::materializationKind, TableTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Type"))
    val materializationOption = addField(
        DestinationNode::materializationOption, MaterializationOptionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Materialization")
    )
    val uniqueKey = addField(
        DestinationNode::uniqueKey, ColumnReferenceExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Unique key")
    )
    /**
     * The condition here is a BooleanExpressionIntrospection, whereas FilterNode.filter uses
     * FilterIntrospection, so the two nodes do not share a condition type.
     */
    val filter =
        addField(DestinationNode::filter, BooleanExpressionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Condition"))
    /**
     * Its elements are FieldDeclarationIntrospection values, the same element type that
     * EditableSourceNode uses for its schema list.
     */
    val targetFields = addField(
        DestinationNode::targetFields, ListTypeIntrospection(FieldDeclarationIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns")
    )
    val temporaryFile =
        addField(DestinationNode::temporaryFile, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Temporary file"))
    val addToCatalog = addField(
        DestinationNode::addToCatalog, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Add file to catalog")
    )
    val onlyPrimitiveColumns = addField(
        DestinationNode::onlyPrimitiveColumns, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Only primitive columns")
    )

    /**
     * Twenty-four entries: the four shared fields, inputNode, then the nineteen node fields in
     * declaration order. The list must stay below all of them because Kotlin initializes object
     * vals in textual order.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, connection, destinationFolder, destinationFile, separator, escapeSymbol,
        headersAsFirstRow, saveOption, destinationCatalogName, destinationSchemaName, destinationTableName,
        overwriteDestination, materializationKind, materializationOption, uniqueKey, filter, targetFields,
        temporaryFile, addToCatalog, onlyPrimitiveColumns
    )

    /**
     * Each call returns a new DestinationNode for the id. The builder and describer factories
     * below likewise wrap the given node in new objects.
     */
    override fun createNode(nodeId: NodeId) = DestinationNode(nodeId)
    override fun createBuilder(value: DestinationNode) = DestinationNodeBuilder(value)
    override fun createGPTDescriber(value: DestinationNode) = DestinationNodeGPTDescriber(value)

    /**
     * The lazy delegate computes this whole-node label on first read and reuses it afterwards.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Destination")) }
}
