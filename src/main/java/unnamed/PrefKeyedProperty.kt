/*
 * Stores one preference value per caller-supplied key for a delegated property. Reading the
 * delegate binds the owning SharedPref and property, then hands back this same object. Reads and
 * writes then go through SpDelegates, and keyAdapter combines the caller's key with the property's
 * resolved key. bind must run before any read or write, or the lateinit fields throw.
 */
package unnamed

import com.common.library.sp.SharedPref

import kotlin.reflect.KProperty

/**
 * 带key的属性
 */
abstract class PrefKeyedProperty<T>(
    private val defaultValue: T,
    private val keyAdapter: (String, String) -> String
) {

    //代理属性
    private lateinit var property: KProperty<*>
    //代理类
    private lateinit var thisRef: SharedPref

    /**
     * 存取指定的数值
     */
    fun putValueByKey(key: String?, value: T) {
        // A null or empty key is ignored, and nothing is written.
        if (key.isNullOrEmpty()) return
        return SpDelegates.write(
            property = property,
            thisRef = thisRef,
            value = value, keyAdapter = { keyAdapter(key, it) })
    }

    fun getValueByKey(key: String?): T {
        // With no key to look up, the default comes back.
        if (key.isNullOrEmpty()) return defaultValue
        return SpDelegates.read(
            property = property,
            thisRef = thisRef,
            defaultValue = defaultValue, keyAdapter = { keyAdapter(key, it) })
    }

    /**
     * Returns this object so the delegate and p[key] can chain straight into reads.
     */
    fun bind(thisRef: SharedPref, property: KProperty<*>): PrefKeyedProperty<T> {
        this.thisRef = thisRef
        this.property = property
        return this
    }

    /** As a delegate (`val p: PrefKeyedProperty<T> by ...`): binds to the owning prefs and property. */
    operator fun getValue(thisRef: SharedPref, property: KProperty<*>): PrefKeyedProperty<T> = bind(thisRef, property)

    /** `p[key]` reads the value stored under key. */
    operator fun get(key: String?): T = getValueByKey(key)
}
