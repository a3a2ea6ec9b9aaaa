/*
 * Adapts an Rx stream to a two-method callback, delivering at most one item or one error and then
 * disposing itself.
 */
package unnamed

import io.reactivex.observers.DisposableObserver
import unnamed.AppLog.logThrowable

class CallbackSubscriber<T>(private val callback: Callback<T>?) : DisposableObserver<T>(){

    override fun onComplete() {
    }

    override fun onNext(t: T & Any) {
        callback?.onSuccess(t)
        dispose()
    }

    override fun onError(e: Throwable) {
        // Errors are logged even when the callback is null.
        logThrowable(e)
        callback?.onError(e)
        dispose()
    }

    interface Callback<T> {
        fun onSuccess(t: T)
        fun onError(e: Throwable)
    }

}
