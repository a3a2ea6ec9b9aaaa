/*
 * A JSONObject whose writes log and swallow failures instead of throwing. Its factory falls back
 * to an empty object on null, empty or malformed text. Next to it sit null-tolerant emptiness
 * checks and getters that never return null.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * Only parse and create make instances, and no put overload throws.
 */
class SafeJsonObject : JSONObject {
    private constructor() : super()

    private constructor(json: String) : super(json)

    override fun put(name: String, value: Boolean): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: Exception) {
            e.logException()
            // On failure the object comes back unchanged, so chained puts keep going. For example,
            // put(name, Double.NaN) throws inside JSONObject and leaves no entry.
            this
        }
    }

    override fun put(name: String, value: Int): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: Exception) {
            e.logException()
            this
        }
    }

    override fun put(name: String, value: Any?): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: Exception) {
            e.logException()
            this
        }
    }

    override fun put(name: String, value: Double): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: Exception) {
            e.logException()
            this
        }
    }

    override fun put(name: String, value: Long): JSONObject {
        return try {
            super.put(name, value)
        } catch (e: Exception) {
            e.logException()
            this
        }
    }

    override fun putOpt(name: String, value: Any?): JSONObject {
        return try {
            super.putOpt(name, value)
        } catch (e: Exception) {
            e.logException()
            this
        }
    }

    /**
     * Every value is turned into text with optString, so nested objects and arrays end up as their
     * JSON text.
     */
    fun toMap(): Map<String, String> {
        val result = HashMap<String, String>()
        keys().forEach { key ->
            val value = this.optString(key)
            result[key] = value
        }
        return result
    }

    companion object factory {
        @JvmStatic
        @JvmOverloads
        fun create(json: String? = ""): SafeJsonObject = parse(json)

        @JvmStatic
        @JvmOverloads
        fun parse(json: String? = ""): SafeJsonObject {
            if (json.isNullOrEmpty()) {
                return SafeJsonObject()
            }
            return try {
                SafeJsonObject(json)
            } catch (e: Exception) {
                e.logException()
                SafeJsonObject()
            }
        }
    }
}

val JSONObject?.isEmptyOrNull: Boolean
    get() = this == null || length() == 0

val JSONArray?.isEmptyOrNull: Boolean
    get() = this == null || length() == 0

/**
 * The object under name, or an empty one when it is absent or not an object.
 */
fun JSONObject?.safeGetObject(name: String): JSONObject = this?.optJSONObject(name) ?: JSONObject()

/**
 * Returns an empty object when the receiver is null, the index is out of range or the element is
 * not an object.
 */
fun JSONArray?.safeGetObject(index: Int): JSONObject = this?.optJSONObject(index) ?: JSONObject()

/**
 * The array under name, or an empty one when it is absent or not an array.
 */
fun JSONObject?.safeGetArray(name: String): JSONArray = this?.optJSONArray(name) ?: JSONArray()
