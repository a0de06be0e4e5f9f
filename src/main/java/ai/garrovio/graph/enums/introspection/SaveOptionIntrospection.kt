/*
 * Provides a singleton introspection for SaveOption whose default value is fixed to
 * SaveOption.REWRITE.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.SaveOption
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object SaveOptionIntrospection : PrimitiveTypeIntrospection<SaveOption> {
    override val defaultValue: SaveOption = SaveOption.REWRITE
}
