package unnamed

import android.content.Intent

/**
 * These callbacks follow the Android Service lifecycle, without return values.
 */
interface ServiceCallbacks {
    fun onCreate()

    fun onStartCommand(
            intent: Intent?,
            flags: Int,
            startId: Int
    )

    fun onDestroy()
    fun onLowMemory()
}
