/*
 * Describes CsvOption as a primitive value, defaulting to an empty option.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object CsvOptionIntrospection : PrimitiveTypeIntrospection<CsvOption> {
    override val defaultValue: CsvOption = CsvOption("")
}
