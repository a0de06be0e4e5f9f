/*
 * Edits an immutable element by recording property changes by name over a base element. Reads fall
 * back to the base value, found through the descriptor or by reflection. hasChanges and
 * affectedDraft compare each recorded change with that base value. Names starting with "@" are
 * markers with no base value. A second setValue overload is given its own JVM name, because after
 * erasure both overloads would share one signature.
 */
package ai.garrovio.core.graph.introspection.builder

import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import kotlin.reflect.full.memberProperties

/**
 * Collects property changes of [baseElement] by name; unchanged properties read the base element's
 * value through [introspection]. Subclasses [build] a new immutable instance from [getValue].
 * Changes of the properties in [doesNotAffectDraft] do not make a node a draft: none here, a node's
 * own layout and name in [ai.garrovio.core.graph.node.NodeBuilder].
 */
@ElementBuilderMarker
abstract class ElementBuilder<out T>(
    val baseElement: T,
    val introspection: IntrospectionProvidesProperties<out T>,
) : Builder<T> {
    /**
     * Set order is kept, and a later set of the same name replaces the earlier value. getValue
     * checks containsKey, so a property explicitly set to null reads null instead of its base
     * value.
     */
    private val changes = LinkedHashMap<String, Any?>()

    /**
     * Empty here, so every change counts toward the draft state unless a subclass overrides this.
     */
    open val doesNotAffectDraft: Set<String> get() = emptySet()

    /** The current value of property [name], as the type the caller expects (unchecked). */
    @Suppress("UNCHECKED_CAST")
    fun <R> getValue(name: String): R = (if (changes.containsKey(name)) changes[name] else baseValue(name)) as R

    /** Sets property [name]; returns whether this change makes the node a draft. */
    fun setValue(name: String, value: Any?): Boolean {
        // The change is stored even when it equals the base value. The comparison with the base
        // happens only in hasChanges and affectedDraft.
        changes[name] = value
        // Decided by name alone. Setting a property back to its base value still returns true
        // here, although affectedDraft would then return false.
        return name !in doesNotAffectDraft
    }

    /** [setValue] with the value's type stated, e.g. `setValue<SingleFilter>("condition", filter)`. */
    @JvmName("setTypedValue")
    fun <V> setValue(name: String, value: V): Boolean = setValue(name, value as Any?)

    /** True when some property was set to a value other than the base element's ("@draft" always counts). */
    fun hasChanges(): Boolean = changes.any { (name, value) -> name.startsWith("@") || value != baseValue(name) }

    /** True when some change makes the node a draft. */
    fun affectedDraft(): Boolean =
        changes.any { (name, value) -> name !in doesNotAffectDraft && (name.startsWith("@") || value != baseValue(name)) }

    /**
     * Lookup order: "@" names give null, then the descriptor's properties are tried, then
     * reflection on the base element's runtime class.
     */
    private fun baseValue(name: String): Any? {
        // With a null base value, an "@" change is always counted by hasChanges, whatever value it
        // holds.
        if (name.startsWith("@")) return null
        // The descriptor path is taken first, so a described property never goes through
        // reflection.
        introspection.propertiesMap[name]?.let { return it.getValue(baseElement) }
        // A null base element yields null for every name the descriptor does not know.
        val element = baseElement ?: return null
        // A name that is neither described nor a member throws. hasChanges and affectedDraft also
        // call this for every recorded name, so they throw on such a change too.
        val property = element::class.memberProperties.firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("Unknown property $name of ${element::class.simpleName}")
        return property.getter.call(element)
    }

    companion object {
        /**
         * The name and the x and y position, as well as groupNodeId. doesNotAffectDraft here
         * returns the empty set, so this set applies only where a subclass returns it.
         */
        val defaultDoesNotAffectDraft: Set<String> = setOf("name", "x", "y", "groupNodeId")
    }
}
