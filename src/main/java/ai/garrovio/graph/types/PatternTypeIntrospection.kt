/*
 * Describes PatternType to the introspection system. It registers the two fields with their base
 * type introspections, builds a default from those types' defaults, and creates PatternTypeBuilder
 * instances for editing. PatternType.compile uses these same field objects as its element-scope
 * keys.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object PatternTypeIntrospection :
        TypeIntrospectionBase<PatternType>() {

    val patternString =
            addField(
                    PatternType::patternString,
                    StringTypeIntrospection
            )

    /**
     * The properties bag supplies display texts for the true and false states of the flag.
     */
    val isRegex =
            addField(
                    PatternType::isRegex,
                    BooleanTypeIntrospection,
                    false,
                    propertiesBag =
                            PropertiesBagMap(
                                    mapOf(
                                            Property.trueBooleanTypeText to "Regex pattern",
                                            Property.falseBooleanTypeText to "Text or symbol"
                                    )
                            )
            )

    /**
     * Built from the base string and boolean defaults, so it follows whatever those introspections
     * define.
     */
    override val defaultValue =
            PatternType(
                    patternString =
                            StringTypeIntrospection.defaultValue,
                    isRegex = BooleanTypeIntrospection.defaultValue
            )

    override val properties = listOf(patternString, isRegex)

    /**
     * The builder returns this exact value from build when no property was changed.
     */
    override fun createBuilder(value: PatternType) = PatternTypeBuilder(value)
}
