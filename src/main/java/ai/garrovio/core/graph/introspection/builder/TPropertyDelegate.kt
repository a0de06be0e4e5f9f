/*
 * A delegate that keys builder reads and writes by the Kotlin property name.
 */
package ai.garrovio.core.graph.introspection.builder

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A builder property of the same name: reads the base element's value until it is set. */
class TPropertyDelegate<T> : ReadWriteProperty<ElementBuilder<*>, T> {
    /**
     * The builder property must be named exactly like the element's property, or the base lookup
     * fails or reads the wrong value.
     */
    override fun getValue(thisRef: ElementBuilder<*>, property: KProperty<*>): T = thisRef.getValue(property.name)

    override fun setValue(thisRef: ElementBuilder<*>, property: KProperty<*>, value: T) {
        // The draft flag returned by setValue is dropped here, so writes through the delegate do
        // not report whether they affect the draft state.
        thisRef.setValue(property.name, value)
    }
}
