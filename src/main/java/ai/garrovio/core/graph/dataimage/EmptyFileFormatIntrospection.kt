/*
 * Describes EmptyFileFormat with no fields, so a builder has nothing to change and returns the
 * object itself.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase

object EmptyFileFormatIntrospection : TypeIntrospectionBase<EmptyFileFormat>() {
    override val defaultValue = EmptyFileFormat
    override val properties: List<PropertyIntrospection<EmptyFileFormat, Any?>> = emptyList()
    override fun createBuilder(value: EmptyFileFormat) = DataImageBuilder(value, this)
}
