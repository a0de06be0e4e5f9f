/*
 * Collects edits to a DestinationFileType through delegated properties and turns them into a value
 * on build. The builder is tied to DestinationFileTypeIntrospection, whose createBuilder makes it.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.ExtensionType

@ElementBuilderMarker
class DestinationFileTypeBuilder(type: DestinationFileType) :
	ElementBuilder<DestinationFileType>(type, introspection = DestinationFileTypeIntrospection) {

	var destinationFile by TPropertyDelegate<String>()

	var extension by TPropertyDelegate<ExtensionType>()

	/**
	 * Only edits make a new instance; otherwise baseElement is returned as is. The getValue keys
	 * are spelled like the delegated properties, so keep them in step when renaming.
	 */
	override fun build(): DestinationFileType = when (hasChanges()) {
		true -> DestinationFileType(
			destinationFile = getValue("destinationFile"),
			extension = getValue("extension")
		)

		false -> baseElement
	}
}
