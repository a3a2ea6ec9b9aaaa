package unnamed

import android.content.Intent

/**
 * These callbacks follow the Android Service lifecycle, without return values.
 */
interface ServiceCallbacks {
    fun onCreate()

    /** After the service has set up its managers; nothing by default. */
    fun onStart() {}

    fun onStartCommand(
            intent: Intent?,
            flags: Int,
            startId: Int
    )

    fun onDestroy()
    fun onLowMemory()
}
