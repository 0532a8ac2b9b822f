/*
 * Holds one value behind delegate get/set calls and lets subclasses veto a write before it happens
 * or react to it afterwards.
 */
package app.observe

import kotlin.reflect.KProperty

abstract class ObservableProperty(value : Any?): PropertyDelegate {
    private var value = value

    override fun getValue(thisRef: Any?, property: KProperty<*>) = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, newValue: Any?) {
        // The old value is read before the write so that both hooks receive the value being
        // replaced.
        val oldValue = this.value
        // When beforeChange returns false, the stored value stays as it was and afterChange is not
        // called.
        if (!beforeChange(property, oldValue, newValue)) return
        this.value = newValue
        afterChange(property, oldValue, newValue)
    }

    open fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean {
        return true
    }

    open fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
    }

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }


}
