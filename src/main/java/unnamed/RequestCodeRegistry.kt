/*
 * Maps callback objects to request codes, so one code travels with the launch or permission
 * request and the callback is found again when the result arrives. Registration assigns a code,
 * and the dispatch methods find matching entries, remove them and invoke a callback. An entry
 * stays in the map until a dispatch matches it.
 */
package unnamed

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

object RequestCodeRegistry {
    private var requestCodeCounter = 10001

    private val pendingResults = ConcurrentHashMap<ResultCallback4, Int>()

    /**
     * An object already in the map gets its existing code back; otherwise the counter advances and
     * wraps, so codes stay between 10002 and 65535 apart from the wrapped 10001. Example: after
     * 65535 the next code is 10001.
     */
    fun registerResultCallback(onResult: ResultCallback4): Int {
        if (pendingResults.containsKey(onResult)){
            return pendingResults[onResult]!!
        }
        // At most 10000 callbacks can wait at once, so new registrations fail until dispatches
        // remove entries.
        if (pendingResults.size >= 10000) {
            throw RuntimeException("size > 10000 , need remove unused OnResult")
        }

        requestCodeCounter = if (requestCodeCounter < 0xffff) requestCodeCounter + 1 else 10001
        pendingResults[onResult] = requestCodeCounter

        return requestCodeCounter
    }

    fun dispatchActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        var onResult: ActivityResultListener2? = null
        // Removing during forEach is allowed on ConcurrentHashMap. The subclass branches come
        // before the general ActivityResultListener2 branch because both subclasses also match it.
        // Those two subclasses compare their own code fields, not the registered code.
        pendingResults.forEach{ (key,value) ->
            when {
                key is RequestAndResultCodeResult -> {
                    if (requestCode == key.requestCode && resultCode == key.resultCode) {
                        onResult = key
                        pendingResults.remove(key)
                    }
                }
                key is RequestCodeResult -> {
                    if (requestCode == key.requestCode) {
                        onResult = key
                        pendingResults.remove(key)
                    }
                }
                key is ActivityResultListener2 -> {
                    if (requestCode == value) {
                        onResult = key
                        pendingResults.remove(key)
                    }
                }
            }
        }

        // The callback runs after the scan, once its entry is already gone.
        onResult?.onActivityResult(requestCode, resultCode, data)
    }

    fun dispatchPermissionResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        var onResult: PermissionResultListener? = null
        // Every entry with this code is removed, but only a PermissionResultListener is invoked.
        pendingResults.forEach { (key, value) ->
            if (value == requestCode) {
                if (key is PermissionResultListener) {
                    onResult = key
                }
                pendingResults.remove(key)
            }
        }
        onResult?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
