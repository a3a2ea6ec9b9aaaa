/*
 * Delegate that maps a property on a SharedPref to one preference entry, keyed by the property
 * name or by its SpKey annotation. The type of the default picks the getter, so T must be Long,
 * String, Int, Boolean or Float.
 */
package unnamed

import com.common.library.sp.SharedPref

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PrefProperty<T> constructor(private val defaultValue: T) :
    ReadWriteProperty<SharedPref, T> {

    override fun getValue(thisRef: SharedPref, property: KProperty<*>): T = read(thisRef, property)

    override fun setValue(thisRef: SharedPref, property: KProperty<*>, value: T) =
        write(thisRef, property, value)

    /**
     * Overridable, and writes under the key as resolved, with no adapter.
     */
    open fun write(thisRef: SharedPref, property: KProperty<*>, value: T) {
        SpDelegates.write(
            property = property,
            thisRef = thisRef,
            value = value,
            keyAdapter = null
        )
    }

    open fun read(thisRef: SharedPref, property: KProperty<*>): T {
        val read = SpDelegates.read(
            property = property,
            thisRef = thisRef,
            defaultValue = defaultValue,
            keyAdapter = null
        )
        return read
    }
}
