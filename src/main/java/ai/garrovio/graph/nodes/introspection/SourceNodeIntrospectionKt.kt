@file:JvmName("SourceNodeIntrospectionKt")

package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.dataimage.DatabaseDataImageIntrospection
import ai.garrovio.core.graph.dataimage.DriveDataImageIntrospection
import ai.garrovio.core.graph.dataimage.EmptyDataImageIntrospection
import ai.garrovio.core.graph.dataimage.fileDataImageWithLocalCsvFileIntrospection
import ai.garrovio.core.graph.dataimage.fileDataImageWithLocalEmptyFileIntrospection
import ai.garrovio.core.graph.dataimage.fileDataImageWithLocalUnknownFileIntrospection
import ai.garrovio.core.graph.dataimage.fileDataImageWithLocalXlsFileIntrospection
import ai.garrovio.core.graph.dataimage.fileDataImageWithSyncCsvFileIntrospection
import ai.garrovio.core.graph.dataimage.fileDataImageWithSyncEmptyFileIntrospection
import ai.garrovio.core.graph.dataimage.fileDataImageWithSyncUnknownFileIntrospection
import ai.garrovio.core.graph.dataimage.fileDataImageWithSyncXlsFileIntrospection

/**
 * There is one shared introspection per data image kind: empty, local or synced files (empty, CSV,
 * XLS, unknown), database and drive. All of them are built together when this file's facade class
 * is first loaded. Their own fields stay lazy until they are read. Java callers reach them through
 * SourceNodeIntrospectionKt, the name set by JvmName.
 */
val SourceNodeEmptyIntrospection = SourceNodeIntrospection(EmptyDataImageIntrospection)
val SourceNodeWithLocalEmptyFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithLocalEmptyFileIntrospection)
val SourceNodeWithLocalCsvFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithLocalCsvFileIntrospection)
val SourceNodeWithLocalXlsFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithLocalXlsFileIntrospection)
val SourceNodeWithLocalUnknownFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithLocalUnknownFileIntrospection)
val SourceNodeWithSyncEmptyFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithSyncEmptyFileIntrospection)
val SourceNodeWithSyncCsvFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithSyncCsvFileIntrospection)
val SourceNodeWithSyncXlsFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithSyncXlsFileIntrospection)
val SourceNodeWithSyncUnknownFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithSyncUnknownFileIntrospection)
val SourceNodeWithDatabaseIntrospection = SourceNodeIntrospection(DatabaseDataImageIntrospection)
val SourceNodeWithDriveItemIntrospection = SourceNodeIntrospection(DriveDataImageIntrospection)
