/*
 * Supplies a singleton primitive-type introspection for LogicOperation whose fixed default value
 * is LogicOperation.AND.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object LogicOperationIntrospection : PrimitiveTypeIntrospection<LogicOperation> {
    override val defaultValue: LogicOperation = LogicOperation.AND
}
