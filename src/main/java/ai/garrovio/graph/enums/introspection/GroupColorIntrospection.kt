/*
 * Exposes a singleton introspection for GroupColor with GroupColor.Gray fixed as the default
 * value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.graph.GroupColor

public data object GroupColorIntrospection : PrimitiveTypeIntrospection<GroupColor> {
    override val defaultValue: GroupColor = GroupColor.Gray
}
