package unnamed

import com.evtanix.android.weituo.wtmodule.newwt.ServerException

abstract class ServerCallback<T : Any?> : io.reactivex.observers.DisposableObserver<T>() {
    override fun onNext(value: T & Any) {
        onSuccess(value)
    }

    abstract fun onSuccess(value: T)
    /**
     * A ServerException reaches onServerError with its code and message, any other error (no
     * logged in account, a reply that cannot be read) with code -1 and its own message. Every error
     * then ends in dispose().
     */
    override fun onError(e: Throwable) {
        if (e is ServerException) {
            onServerError(e.errorCode, e.errorMsg)
        } else {
            onServerError(-1, e.message ?: e.toString())
        }
        dispose()
    }

    /**
     * Completion also ends in dispose(), the same as an error.
     */
    override fun onComplete() {
        dispose()
    }

    abstract fun onServerError(errorId: Int, errorMessage: String)
}
