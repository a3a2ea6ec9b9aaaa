/*
 * A Handler that holds its target only through a WeakReference. Once the target is collected, the
 * handler drops every message and posted Runnable instead of handling it.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

abstract class WeakHandler<T> : Handler {

    private var reference: WeakReference<T>

    constructor(t: T) : super() {
        reference = WeakReference(t)
    }

    constructor(looper: Looper, t: T) : super(looper) {
        reference = WeakReference(t)
    }

    override fun dispatchMessage(msg: Message) {
        // The target can still be collected after this check passes, so getReferent() may return
        // null inside handleMessage.
        if (!isReferenceAlive()) {
            return
        }
        super.dispatchMessage(msg)
    }

    protected fun isReferenceAlive(): Boolean = reference.get() != null

    protected fun getReferent(): T? = reference.get()

}
