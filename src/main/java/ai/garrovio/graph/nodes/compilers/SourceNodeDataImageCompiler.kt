/*
 * Compiles a source node's data image into commit scopes, one nested scope per described property.
 * compileDataImage branches on the image subtype. Each branch opens an element scope on the shared
 * ScopeProvider with that property's introspection and the common ResolveContext. Inside the scope
 * it either hands the value to ConnectionCompiler or commits a primitive through the CommitScope
 * receiver. File images then go through compileFileDataImage, which walks the file link and the
 * file format. The order of the elementScope calls is the order in which properties are committed.
 */
package ai.garrovio.graph.nodes.compilers

import ai.garrovio.core.api.database.DatabaseMetaFetcher
import ai.garrovio.core.graph.dataimage.CsvFileFormat
import ai.garrovio.core.graph.dataimage.CsvFileFormatIntrospection
import ai.garrovio.core.graph.dataimage.DataImage
import ai.garrovio.core.graph.dataimage.DatabaseDataImage
import ai.garrovio.core.graph.dataimage.DatabaseDataImageIntrospection
import ai.garrovio.core.graph.dataimage.DriveDataImage
import ai.garrovio.core.graph.dataimage.DriveDataImageIntrospection
import ai.garrovio.core.graph.dataimage.EmptyDataImage
import ai.garrovio.core.graph.dataimage.EmptyDataImageIntrospection
import ai.garrovio.core.graph.dataimage.EmptyFileFormat
import ai.garrovio.core.graph.dataimage.fileContentWithEmptyFileFormatIntrospection
import ai.garrovio.core.graph.dataimage.FileDataImage
import ai.garrovio.core.graph.dataimage.LocalFileLinkInfo
import ai.garrovio.core.graph.dataimage.LocalFileLinkIntrospection
import ai.garrovio.core.graph.dataimage.SyncFileLinkInfo
import ai.garrovio.core.graph.dataimage.UnknownFileFormat
import ai.garrovio.core.graph.dataimage.UnknownFileFormatIntrospection
import ai.garrovio.core.graph.dataimage.XlsFileFormat
import ai.garrovio.core.graph.dataimage.XlsFileFormatIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.ScopeProvider

/** [ScopeProvider.elementScope] under the argument names this compiler passes. */
private fun <TElement : TypeKindProvider, TReturn> ScopeProvider.elementScope(
    introspection: PropertyIntrospection<in TElement, *>, context: ResolveContext, builder: CommitScope.() -> TReturn,
): TReturn = elementScope(introspection, context, builder)

/**
 * Stateless singleton: everything it needs arrives as arguments on each call, so calls do not
 * affect one another.
 */
object SourceNodeDataImageCompiler {
    // Returns nothing; all output goes through the scopes opened on scopeProvider. For example, a
    // DatabaseDataImage opens five scopes in a fixed order: connection, catalog name, schema name,
    // table name and table type.
    public fun compileDataImage(
        dataImage: DataImage,
        scopeProvider: ScopeProvider,
        context: ResolveContext,
        databaseMetaFetcher: DatabaseMetaFetcher,
    ) {
        // Every handled subtype starts by committing its connection. Only the database, drive and
        // file branches go on to commit further properties; the EmptyDataImage branch stops there.
        when (dataImage) {
            is DatabaseDataImage -> {
                // The connection comes first. The catalog and schema steps below receive the same
                // connection again, along with the DatabaseMetaFetcher.
                scopeProvider.elementScope(
                    introspection = DatabaseDataImageIntrospection.connection,
                    context = context,
                ) {
                    ConnectionCompiler.compileConnection(
                        commitScope = this,
                        connection = dataImage.connection,
                        databaseMetaFetcher = databaseMetaFetcher,
                    )
                }
                scopeProvider.elementScope(
                    introspection = DatabaseDataImageIntrospection.catalogName,
                    context = context,
                ) {
                    // Catalog compilation takes the connection and the fetcher as well as the
                    // name, so it depends on the connection committed just above.
                    ConnectionCompiler.compileCatalogName(
                        commitScope = this,
                        connection = dataImage.connection,
                        catalogName = dataImage.catalogName,
                        databaseMetaFetcher = databaseMetaFetcher,
                    )
                }
                scopeProvider.elementScope(
                    introspection = DatabaseDataImageIntrospection.schemaName,
                    context = context,
                ) {
                    // The schema step also receives the catalog name, so each level is compiled
                    // with the values of every level above it.
                    ConnectionCompiler.compileSchemaName(
                        commitScope = this,
                        connection = dataImage.connection,
                        catalogName = dataImage.catalogName,
                        schemaName = dataImage.schemaName,
                        databaseMetaFetcher = databaseMetaFetcher,
                    )
                }
                scopeProvider.elementScope(
                    introspection = DatabaseDataImageIntrospection.tableName,
                    context = context,
                ) {
                    // Unlike the levels above, the table name is compiled from the name alone,
                    // with no connection or fetcher.
                    ConnectionCompiler.compileTableName(
                        commitScope = this,
                        tableName = dataImage.tableName,
                    )
                }
                scopeProvider.elementScope(
                    introspection = DatabaseDataImageIntrospection.tableType,
                    context = context,
                ) {
                    // compileKind is called on the CommitScope receiver of this scope, so the
                    // table type is committed inside the tableType scope.
                    compileKind(dataImage.tableType)
                }
            }

            is DriveDataImage -> {
                scopeProvider.elementScope(
                    introspection = DriveDataImageIntrospection.connection,
                    context = context,
                ) {
                    // Drive images also get their connection compiled through ConnectionCompiler
                    // with the database fetcher, exactly as database images do.
                    ConnectionCompiler.compileConnection(
                        commitScope = this,
                        connection = dataImage.connection,
                        databaseMetaFetcher = databaseMetaFetcher,
                    )
                }
                scopeProvider.elementScope(
                    introspection = DriveDataImageIntrospection.driveItemId,
                    context = context,
                ) {
                    // Only the inner id of driveItemId is committed, as an int, not the wrapper
                    // object.
                    compileInt(dataImage.driveItemId.id)
                }
            }

            is FileDataImage -> {
                // The introspection comes from the image's own introspectionDescriptor rather than
                // from a fixed introspection object, so the property used depends on the instance.
                scopeProvider.elementScope(
                    introspection = dataImage.introspectionDescriptor.connection,
                    context = context,
                ) {
                    ConnectionCompiler.compileConnection(
                        commitScope = this,
                        connection = dataImage.connection,
                        databaseMetaFetcher = databaseMetaFetcher,
                    )
                }
                // Called after the connection scope has closed, so the file link and content
                // scopes are siblings of the connection scope, not nested inside it.
                compileFileDataImage(
                    fileDataImage = dataImage,
                    scopeProvider = scopeProvider,
                    context = context,
                )
            }

            is EmptyDataImage -> {
                // An EmptyDataImage contributes only its connection and nothing else.
                scopeProvider.elementScope(
                    introspection = EmptyDataImageIntrospection.connection,
                    context = context,
                ) {
                    ConnectionCompiler.compileConnection(
                        commitScope = this,
                        connection = dataImage.connection,
                        databaseMetaFetcher = databaseMetaFetcher,
                    )
                }
            }
        }
    }

    // Commits the two remaining parts of a file image in order, the file link and then the file
    // content. For a local CSV file this opens five scopes (link, path, content, format, plus the
    // eight CSV properties), which makes 12. Together with the connection scope in
    // compileDataImage, that is 13 scopes for the whole image.
    private fun compileFileDataImage(
        fileDataImage: FileDataImage,
        scopeProvider: ScopeProvider,
        context: ResolveContext,
    ) {
        scopeProvider.elementScope(
            introspection = fileDataImage.introspectionDescriptor.fileLink,
            context = context,
        ) {
            // Only local links commit values. A SyncFileLinkInfo leaves the fileLink scope open
            // but empty.
            when (val fileLink = fileDataImage.fileLink) {
                is LocalFileLinkInfo -> {
                    // The nested scope is opened through the scopeProvider parameter, not through
                    // the CommitScope receiver of the enclosing builder.
                    scopeProvider.elementScope(
                        introspection = LocalFileLinkIntrospection.filePath,
                        context = context,
                    ) {
                        // All three link values go into the single filePath scope, in this order:
                        // path, refresh key, file size. Reordering these calls changes the
                        // committed sequence.
                        compileString(
                            fileLink.filePath
                        )
                        compileString(
                            fileLink.refreshKey.key
                        )
                        // fileSize is committed as a long, while the sheet index and column limits
                        // further down are committed as ints.
                        compileLong(
                            fileLink.fileSize,
                        )
                    }
                }

                is SyncFileLinkInfo -> {}
            }
        }

        // The content scope wraps the format scope. No other content property is committed here.
        scopeProvider.elementScope(
            introspection = fileDataImage.introspectionDescriptor.fileContent,
            context = context,
        ) {
            val fileContent = fileDataImage.fileContent

            // Every format kind is committed under
            // fileContentWithEmptyFileFormatIntrospection.fileFormat, whatever the concrete format
            // turns out to be.
            scopeProvider.elementScope(
                introspection = fileContentWithEmptyFileFormatIntrospection.fileFormat,
                context = context,
            ) {
                val fileFormat = fileContent.fileFormat
                // fileFormat is a local val, so each branch sees it smart-cast to its own format
                // type. EmptyFileFormat commits nothing, leaving the format scope empty.
                when (fileFormat) {
                    is CsvFileFormat -> {
                        // CSV commits eight properties, each in its own scope. The two flags come
                        // first, then four string values, then two int limits.
                        scopeProvider.elementScope(
                            introspection = CsvFileFormatIntrospection.headerRow,
                            context = context,
                        ) {
                            compileFlag(
                                flag = fileFormat.headerRow,
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = CsvFileFormatIntrospection.inferTypesFromData,
                            context = context,
                        ) {
                            compileFlag(
                                flag = fileFormat.inferTypesFromData,
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = CsvFileFormatIntrospection.separatorChar,
                            context = context,
                        ) {
                            // separatorChar is committed as the string held in its value. The
                            // charset, quote and escape properties below follow the same pattern.
                            compileString(
                                fileFormat.separatorChar.value
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = CsvFileFormatIntrospection.charset,
                            context = context,
                        ) {
                            compileString(
                                fileFormat.charset.value
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = CsvFileFormatIntrospection.quoteChar,
                            context = context,
                        ) {
                            compileString(
                                fileFormat.quoteChar.value
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = CsvFileFormatIntrospection.escapeChar,
                            context = context,
                        ) {
                            compileString(
                                fileFormat.escapeChar.value
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = CsvFileFormatIntrospection.maxColumns,
                            context = context,
                        ) {
                            // maxColumns is committed as given, with no range check here, and
                            // maxCharsPerColumn below is handled the same way.
                            compileInt(
                                fileFormat.maxColumns,
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = CsvFileFormatIntrospection.maxCharsPerColumn,
                            context = context,
                        ) {
                            compileInt(
                                fileFormat.maxCharsPerColumn,
                            )
                        }
                    }

                    is XlsFileFormat -> {
                        // XLS shares the two flag properties with CSV but takes them from
                        // XlsFileFormatIntrospection. It adds only the worksheet index.
                        scopeProvider.elementScope(
                            introspection = XlsFileFormatIntrospection.headerRow,
                            context = context,
                        ) {
                            compileFlag(
                                flag = fileFormat.headerRow,
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = XlsFileFormatIntrospection.inferTypesFromData,
                            context = context,
                        ) {
                            compileFlag(
                                flag = fileFormat.inferTypesFromData,
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = XlsFileFormatIntrospection.workSheetIndex,
                            context = context,
                        ) {
                            // The worksheet index is committed unchanged, so whatever indexing
                            // base the format uses passes straight through.
                            compileInt(
                                fileFormat.workSheetIndex,
                            )
                        }
                    }

                    is EmptyFileFormat -> {}

                    is UnknownFileFormat -> {
                        // An unknown format still commits the headerRow and inferTypesFromData
                        // flags. It does not commit the separator, limits or sheet index.
                        scopeProvider.elementScope(
                            introspection = UnknownFileFormatIntrospection.headerRow,
                            context = context,
                        ) {
                            compileFlag(
                                flag = fileFormat.headerRow,
                            )
                        }

                        scopeProvider.elementScope(
                            introspection = UnknownFileFormatIntrospection.inferTypesFromData,
                            context = context,
                        ) {
                            // This is the last value committed for a file image, since nothing
                            // follows the content scope.
                            compileFlag(
                                flag = fileFormat.inferTypesFromData,
                            )
                        }
                    }
                }
            }
        }
    }
}
