/*
 * Builds one SourceNodeIntrospection per kind of data image: local or synced files (empty, CSV,
 * XLS, unknown), empty, database and drive. Each is a top-level val, so on the JVM all are created
 * once when this file's class initializes. Their fields stay lazy until read. JvmName sets the
 * Java-facing class name to SourceNodeIntrospectionKt instead of the default taken from the file
 * name.
 */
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
 * Pairs the node description with EmptyDataImageIntrospection. The other vals differ only in the
 * introspection they pass.
 */
val sourceNodeEmptyIntrospection = SourceNodeIntrospection(EmptyDataImageIntrospection)
/**
 * Local variants come first and sync variants after, each group covering empty, CSV, XLS and
 * unknown files.
 */
val sourceNodeWithLocalEmptyFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithLocalEmptyFileIntrospection)
val sourceNodeWithLocalCsvFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithLocalCsvFileIntrospection)
val sourceNodeWithLocalXlsFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithLocalXlsFileIntrospection)
val sourceNodeWithLocalUnknownFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithLocalUnknownFileIntrospection)
val sourceNodeWithSyncEmptyFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithSyncEmptyFileIntrospection)
val sourceNodeWithSyncCsvFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithSyncCsvFileIntrospection)
val sourceNodeWithSyncXlsFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithSyncXlsFileIntrospection)
val sourceNodeWithSyncUnknownFileIntrospection =
    SourceNodeIntrospection(fileDataImageWithSyncUnknownFileIntrospection)
/**
 * Database and drive sources pass their own introspections directly rather than the
 * fileDataImageWith values.
 */
val sourceNodeWithDatabaseIntrospection = SourceNodeIntrospection(DatabaseDataImageIntrospection)
val sourceNodeWithDriveItemIntrospection = SourceNodeIntrospection(DriveDataImageIntrospection)
