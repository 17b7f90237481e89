/*
 * A delegated property that computes its value on first read and lets a setter replace it.
 */
package app.keystore

import kotlin.reflect.KProperty

class LazyValue<T>(
    val initializer: () -> T,
) {

    var value: T? = null

    // Double-checked initialization, locked on the initializer.
    fun getValue(thisRef: Any?, property: KProperty<*>): T =
        value ?: synchronized(initializer) {
            // Checked again under the lock so that racing readers run the initializer once.
            value ?: initializer().also { value = it }
        }

    fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) {
        this.value = newValue
    }

}
