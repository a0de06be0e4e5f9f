/*
 * Supplies the primitive type introspection for UpdateMode with NeverRuns as default, and its type
 * check accepts any value that is an UpdateMode.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.api.external.NeverRuns
import ai.garrovio.types.api.external.UpdateMode

data object UpdateModeIntrospection : PrimitiveTypeIntrospection<UpdateMode> {

    override val defaultValue: UpdateMode = NeverRuns

    override fun valueOfMyType(value: Any): Boolean = value is UpdateMode
}
