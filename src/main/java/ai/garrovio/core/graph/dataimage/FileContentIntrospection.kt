/*
 * One instance per file format describes FileContent, exposing only the fileFormat field through
 * that format's introspection. The schema is not a described field.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField

/**
 * Describes FileContent for one file format; only the format's introspection differs.
 */
class FileContentIntrospection(
    fileFormatIntrospection: TypeIntrospectionBase<out FileFormat>,
) : TypeIntrospectionBase<FileContent>() {
    val fileFormat = addField(FileContent::fileFormat, fileFormatIntrospection)

    /**
     * The default pairs the format's own default with an empty schema.
     */
    override val defaultValue = FileContent(fileFormatIntrospection.defaultValue)
    override val properties = listOf(fileFormat)
    override fun createBuilder(value: FileContent) = DataImageBuilder(value, this)
}
