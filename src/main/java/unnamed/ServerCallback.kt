package unnamed

import com.evtanix.android.weituo.wtmodule.newwt.ServerException

abstract class ServerCallback<T : Any?> : cpw<T>() {
    override fun a_(value: T) {
        onSuccess(value)
    }

    abstract fun onSuccess(value: T)
    /**
     * Only ServerException reaches onServerError. Every error then ends in a().
     */
    override fun a(e: Throwable) {
        if (e is ServerException) {
            onServerError(e.errorCode, e.errorMsg)
        }
        a()
    }

    /**
     * Completion also ends in a(), the same as an error.
     */
    override fun h_() {
        a()
    }

    abstract fun onServerError(errorId: Int, errorMessage: String)
}
