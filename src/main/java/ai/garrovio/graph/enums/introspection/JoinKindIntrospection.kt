/*
 * Provides the JoinKind introspection as a singleton, with JoinKind.LEFT as the default value it
 * reports.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.JoinKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object JoinKindIntrospection : PrimitiveTypeIntrospection<JoinKind> {
    override val defaultValue: JoinKind = JoinKind.LEFT
}
