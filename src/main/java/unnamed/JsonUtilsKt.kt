/*
 * Null-tolerant org.json helpers: the emptiness checks treat null as empty. The opt getters never
 * return null and hand back a fresh, detached empty container when the receiver is null or nothing
 * of that type is found.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject?.isEmptyObject(): Boolean {
    return this == null || this.length() <= 0
}

fun JSONObject?.isNotEmptyObject(): Boolean {
    return !this.isEmptyObject()
}

fun JSONObject?.optObject(jsonKey: String?): JSONObject {
    if (this == null) {
        return JSONObject()
    }
    // The fallback object is not stored in this one, so writes to it are lost.
    return this.optJSONObject(jsonKey) ?: JSONObject()
}


fun JSONObject?.optArray(jsonKey: String?): JSONArray {
    if (this == null) {
        return JSONArray()
    }
    return this.optJSONArray(jsonKey) ?: JSONArray()
}

fun JSONArray?.isEmptyArray(): Boolean {
    return this == null || this.length() <= 0
}

fun JSONArray?.optObjectAt(index: Int): JSONObject {
    if (this == null) {
        return JSONObject()
    }
    return this.optJSONObject(index) ?: JSONObject()
}
