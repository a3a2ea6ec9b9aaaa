/*
 * Reads and writes single SharedPreferences entries for the property delegates. Each call first
 * resolves the base key and preferences store from the property, and may rewrite that key through
 * keyAdapter. It then dispatches on the runtime type of the default or the value to the matching
 * typed getter or putter.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

import com.common.library.sp.SharedPref
import com.evtanix.plat.android.HexinApplication

import kotlin.reflect.KProperty

object SpDelegates {

    /**
     * Read value
     */
    fun <T> read(
        property: KProperty<*>,
        thisRef: SharedPref,
        defaultValue: T,
        keyAdapter: ((String) -> String)? = null
    ): T {
        //获取提供的key和sp实例
        val (key, sharedPref) = resolveKey(property, thisRef)
        val targetKey = if (keyAdapter != null) keyAdapter(key) else key
        // Any failure is logged and returns the default. This includes an unsupported type, or a
        // stored value whose type differs from the default, which makes SharedPreferences throw
        // ClassCastException.
        return try {
            @Suppress("UNCHECKED_CAST")
            when (defaultValue) {
                is Long -> sharedPref.getLong(targetKey, defaultValue)
                is String -> sharedPref.getString(targetKey, defaultValue)
                is Int -> sharedPref.getInt(targetKey, defaultValue)
                is Boolean -> sharedPref.getBoolean(targetKey, defaultValue)
                is Float -> sharedPref.getFloat(targetKey, defaultValue)
                else -> throw IllegalArgumentException("Unsupport type")
            } as T
        } catch (e : Exception){
            e.logException()
            defaultValue
        }
    }
    /**
     * Write value
     */
    fun <T> write(
        property: KProperty<*>,
        thisRef: SharedPref,
        value: T,
        keyAdapter: ((String) -> String)? = null
    ) {
        val (key, sharedPref) = resolveKey(property, thisRef)
        val targetKey = if (keyAdapter != null) keyAdapter(key) else key
        val editor = sharedPref.edit()
        // Unlike read, an unsupported type throws here uncaught. apply() saves in the background.
        when (value) {
            is Long -> editor.putLong(targetKey, value)
            is String -> editor.putString(targetKey, value)
            is Int -> editor.putInt(targetKey, value)
            is Boolean -> editor.putBoolean(targetKey, value)
            is Float -> editor.putFloat(targetKey, value)
            else -> throw IllegalArgumentException("Unsupport type")
        }.apply()
    }
    /**
     * 解析用户提供的sp key和实例对象
     */
    private fun resolveKey(
        property: KProperty<*>,
        pref: SharedPref
    ): Pair<String, SharedPreferences> {
        val propertyName = property.name
        // 通过反射查找 annotations
        val sorMethod =
            try {
                // Kotlin keeps annotations aimed at a property on a method named name$annotations.
                // Only methods declared on the prefs class itself are searched, and a failed
                // lookup just means there is no SpKey.
                pref.javaClass.getDeclaredMethod("$propertyName\$annotations")
            } catch (e: Exception) {
                null
            }
        val spKey = sorMethod?.getAnnotation(SpKey::class.java)

        // With SpKey, its key and its private file replace the property name and pref.sp. For
        // example, fileName "a" with key "b" reads entry "b" from file "a".
        return if (spKey != null) {
            val key = spKey.key
            val filename = spKey.fileName
            key to HexinApplication.getHxApplication()
                .getSharedPreferences(filename, Context.MODE_PRIVATE)
        } else property.name to pref.sp
    }

}
