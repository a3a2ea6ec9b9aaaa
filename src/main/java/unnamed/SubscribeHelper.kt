/*
 * Subscribes an Observable with work on the IO scheduler and callbacks on the Android main thread,
 * and returns the subscriber so callers can dispose it.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

object SubscribeHelper {
    @JvmStatic
    fun <T> Observable<T>.subscribe(
        callback : CallbackSubscriber.Callback<T>
    ) : CallbackSubscriber<T>? {
        return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(CallbackSubscriber(callback))
    }
}
