/*
 * Reads typed values from a Bundle with a fallback. Each getter wraps the Bundle call in a try
 * block that swallows any exception and returns the default, or null where no default is taken.
 * getInt, getIntOrZero, getParcelable and getSerializable need a non-null bundle, while the other
 * getters return the fallback for a null one. getIntOrZero and getStringOrNull simply delegate to
 * getInt and getString.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Bundle工具类
 */
@SuppressLint(value = ["BundleSecurity"])
object BundleUtils {

    @JvmStatic
    fun getInt(bundle: Bundle, key: String, def: Int): Int {
        var result = def
        try {
            // Bundle.getInt returns def both for a missing key and for a value of another type,
            // such as a String stored under key.
            result = bundle.getInt(key, def)
        } catch (ignored: Exception) {
        }

        return result
    }

    @JvmStatic
    fun getIntOrZero(bundle: Bundle, key: String): Int {
        return getInt(bundle, key, 0)
    }

    @JvmStatic
    fun <T : Parcelable?> getParcelable(bundle: Bundle, key: String): T? {
        var result: T? = null
        try {
            // The cast to T? is unchecked because T is erased, so a stored Parcelable of another
            // class passes here and fails only where the caller uses it as T.
            result = bundle.getParcelable<Parcelable>(key) as T?
        } catch (ignored: Exception) {
        }
        return result
    }

    @JvmStatic
    fun getSerializable(bundle: Bundle, key: String?): Serializable? {
        var result: Serializable? = null
        try {
            result = bundle.getSerializable(key)
        } catch (ignored: Exception) {
        }

        return result
    }

    @JvmStatic
    fun getString(bundle: Bundle?, key: String?, def: String?): String? {
        var result = def
        try {
            if (bundle != null) {
                // A key stored as null and a missing key both leave def in place; an empty string
                // is returned as is.
                val value = bundle.getString(key)
                if (value != null) {
                    result = value
                }
            }
        } catch (ignored: Exception) {
        }

        return result
    }

    @JvmStatic
    fun getLong(bundle: Bundle?, key: String?, def: Long): Long {
        var result = def
        try {
            if (bundle != null) {
                result = bundle.getLong(key, def)
            }
        } catch (ignored: Exception) {
        }

        return result
    }

    @JvmStatic
    fun getObject(bundle: Bundle?, key: String?): Any? {
        var result: Any? = null
        try {
            if (bundle != null) {
                // Indexing calls Bundle.get, returning whatever object is stored, of any type,
                // without conversion.
                result = bundle[key]
            }
        } catch (ignored: Exception) {
        }

        return result
    }

    @JvmStatic
    fun getBoolean(bundle: Bundle?, key: String?, def: Boolean): Boolean {
        var result = def
        try {
            if (bundle != null) {
                result = bundle.getBoolean(key, def)
            }
        } catch (ignored: Exception) {
        }

        return result
    }

    @JvmStatic
    fun getStringArray(bundle: Bundle?, key: String?): Array<String>? {
        var result: Array<String>? = null
        try {
            if (bundle != null) {
                result = bundle.getStringArray(key)
            }
        } catch (ignored: Exception) {
        }

        return result
    }

    @JvmStatic
    fun getIntArray(bundle: Bundle?, key: String?): IntArray? {
        var result: IntArray? = null
        try {
            if (bundle != null) {
                result = bundle.getIntArray(key)
            }
        } catch (ignored: Exception) {
        }

        return result
    }

    @JvmStatic
    fun getStringOrNull(bundle: Bundle?, key: String?): String? {
        return getString(bundle, key, null)
    }

}
