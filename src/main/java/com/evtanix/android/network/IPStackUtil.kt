/*
 * Loads network_util once, on first use of the companion, and returns the native IP stack result,
 * or 0 if loading failed.
 */
package com.evtanix.android.network

class IPStackUtil {
    companion object {
        /**
         * Must stay above init, or its initializer would reset the load result.
         */
        private var libraryLoaded: Boolean = false

        fun isLibraryLoaded(): Boolean {
            return libraryLoaded
        }

        init {
            libraryLoaded = try {
                System.loadLibrary("network_util")
                true
            } catch (e: Throwable) {
                e.printStackTrace()
                false
            }
        }

        fun detect(): Int {
            return if (isLibraryLoaded()) {
                localIpstackDetect()
            } else 0
        }

        external fun localIpstackDetect(): Int
    }
}
