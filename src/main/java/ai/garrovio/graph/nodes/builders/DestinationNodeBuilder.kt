package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.enums.MaterializationOption
import ai.garrovio.core.graph.introspection.kind.enums.SaveOption
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.graph.nodes.introspection.DestinationNodeIntrospection
import ai.garrovio.graph.types.DestinationFileType
import ai.garrovio.graph.types.DestinationFileTypeBuilder
import ai.garrovio.types.connectors.Connection

/**
 * Builder class for a [DestinationNode].
 *
 * @param node The DestinationNode that will be modified
 * @property connection The Connection to use for the destination
 * @property destinationFolder The folder where the destination file will be saved
 * @property destinationFile The destination file type
 * @property separator Separator to use for the destination file
 * @property escapeSymbol Escape symbol to use for the destination file
 * @property headersAsFirstRow Whether headers are written as the first row of the destination file
 * @property saveOption How the data is saved into the destination
 * @property destinationCatalogName The destination catalog name
 * @property destinationSchemaName The destination schema name
 * @property destinationTableName The destination table name
 * @property overwriteDestination Whether the destination should be overwritten
 * @property materializationKind Kind of table to create
 * @property materializationOption Option for materialization
 * @property uniqueKey Reference to the unique key column
 * @property filter Filter applied to the rows
 * @property targetFields The fields saved in the destination
 * @property temporaryFile Whether to create a temporary file
 * @property addToCatalog Whether the destination should be added to the catalog
 * @property onlyPrimitiveColumns Whether only primitive columns are kept in the destination
 * @constructor Returns a new [DestinationNodeBuilder] from its introspection metadata
 */
@ElementBuilderMarker
class DestinationNodeBuilder(node: DestinationNode) : FollowUpNodeBuilder<DestinationNode>(node, DestinationNodeIntrospection) {
    /**
     * Every property below is read and written through TPropertyDelegate rather than a backing
     * field. newInstance hands each one to the DestinationNode constructor by name, so a property
     * added here has to be passed there as well, or changes to it never reach the built node. The
     * built node takes its base element's version plus one, so two builds from one builder share a
     * version: base 4 gives 5 both times.
     */
    var connection                              : Connection                                by TPropertyDelegate()
    var destinationFolder                       : String                                    by TPropertyDelegate()
    /**
     * buildDestinationFile seeds its DestinationFileTypeBuilder with this property's current value
     * and assigns the built result back, so the lambda edits the existing file type instead of
     * starting from an empty one.
     */
    var destinationFile                         : DestinationFileType                       by TPropertyDelegate()
    var separator                               : String                                    by TPropertyDelegate()
    var escapeSymbol                            : String                                    by TPropertyDelegate()
    var headersAsFirstRow                       : Boolean                                   by TPropertyDelegate()
    var saveOption                              : SaveOption                                by TPropertyDelegate()
    var destinationCatalogName                  : String                                    by TPropertyDelegate()
    var destinationSchemaName                   : String                                    by TPropertyDelegate()
    var destinationTableName                    : String                                    by TPropertyDelegate()
    var overwriteDestination                    : Boolean                                   by TPropertyDelegate()
    var materializationKind                     : TableType                                 by TPropertyDelegate()
    var materializationOption                   : MaterializationOption                     by TPropertyDelegate()
    var uniqueKey                               : ColumnReferenceExpression                 by TPropertyDelegate()
    var filter                                  : BooleanExpression                         by TPropertyDelegate()
    var targetFields                            : List<FieldDeclaration>                    by TPropertyDelegate()
    var temporaryFile                           : Boolean                                   by TPropertyDelegate()
    var addToCatalog                            : Boolean                                   by TPropertyDelegate()
    var onlyPrimitiveColumns                    : Boolean                                   by TPropertyDelegate()

    /**
     * Fluent method to modify the [destinationFile] property.
     */
    inline fun buildDestinationFile(body: DestinationFileTypeBuilder.() -> Unit) { destinationFile = DestinationFileTypeBuilder(destinationFile).apply(body).build() }

    /**
     * Builds a new [DestinationNode] instance based on the previously applied modification on the introspection metadata.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier) = DestinationNode(
        id                      = nodeIdSupplier.getNodeId(baseElement),
        version                 = baseElement.version + 1,
        name                    = name,
        x                       = x,
        y                       = y,
        groupNodeId             = nodeIdSupplier.getRefNodeId(groupNodeId),
        inputNode               = nodeIdSupplier.getRefNodeRef(inputNode),
        connection              = connection,
        destinationFolder       = destinationFolder,
        destinationFile         = destinationFile,
        separator               = separator,
        escapeSymbol            = escapeSymbol,
        headersAsFirstRow       = headersAsFirstRow,
        saveOption              = saveOption,
        destinationCatalogName  = destinationCatalogName,
        destinationSchemaName   = destinationSchemaName,
        destinationTableName    = destinationTableName,
        overwriteDestination    = overwriteDestination,
        materializationKind     = materializationKind,
        materializationOption   = materializationOption,
        uniqueKey               = uniqueKey,
        filter                  = filter,
        targetFields            = targetFields,
        temporaryFile           = temporaryFile,
        addToCatalog            = addToCatalog,
        onlyPrimitiveColumns    = onlyPrimitiveColumns
    )
}
