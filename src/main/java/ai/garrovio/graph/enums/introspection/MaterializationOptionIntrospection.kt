/*
 * Defines a singleton primitive-type introspection for MaterializationOption, fixing
 * MaterializationOption.CREATE as the default value every caller sees.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.MaterializationOption
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object MaterializationOptionIntrospection : PrimitiveTypeIntrospection<MaterializationOption> {
    override val defaultValue: MaterializationOption = MaterializationOption.CREATE
}
