/*
 * Describes DriveItemId as a primitive value; its default is the id that DriveDataImage.empty
 * uses.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.identifiers.DriveItemId

data object DriveItemIdIntrospection : PrimitiveTypeIntrospection<DriveItemId> {
    override val defaultValue: DriveItemId = DriveItemId(0)
}
