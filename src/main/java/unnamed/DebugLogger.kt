/*
 * Writes messages at error level, and only while the private debug flag is on.
 */
package unnamed

import android.util.Log

class DebugLogger {
    companion object{
        private var debugEnabled = false

        @JvmStatic
        fun isDebugEnabled(): Boolean = debugEnabled

        fun log(tag: String, msg: String){
            if (isDebugEnabled()) {
                Log.e(tag, msg)
            }
        }
    }
}
