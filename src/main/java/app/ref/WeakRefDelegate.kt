/*
 * Keeps a property value only through a weak reference, so a read yields null once the referent
 * has been collected.
 */
package app.ref

import app.observe.PropertyDelegate
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakRefDelegate(value : Any? = null): PropertyDelegate {
    private var ref: WeakReference<Any>? = value?.let { WeakReference(it) }

    override fun getValue(thisRef: Any?, property: KProperty<*>) = ref?.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        // Setting null drops the reference object instead of wrapping null.
        ref = value?.let { WeakReference(it) }
    }
}
