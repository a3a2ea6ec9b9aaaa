/*
 * A base presenter that is also a data-binding Observable. Callbacks added or removed through the
 * binding interface are held in a PropertyChangeRegistry, and notifyChanged sends them this
 * presenter as the sender. Every lifecycle, menu, result and container hook has an empty or
 * neutral default (false, null or 0), so a subclass overrides only what it needs and must
 * implement only refresh.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.databinding.ViewDataBinding

abstract class AbstractBindingPresenter(
    protected val mContext: Context,
    protected val mViewDataBinding: ViewDataBinding
) :
    ActivityResultListener, ComponentLifecycle, ComponentContainer,
    androidx.databinding.Observable {
    private val listeners =
        androidx.databinding.PropertyChangeRegistry()

    override fun addOnPropertyChangedCallback(listener: androidx.databinding.Observable.OnPropertyChangedCallback?) {
        listeners.add(listener)
    }

    override fun removeOnPropertyChangedCallback(listener: androidx.databinding.Observable.OnPropertyChangedCallback?) {
        listeners.remove(listener)
    }

    /**
     * The id is a binding property id. Every callback still registered at the time is invoked with
     * this presenter and that id.
     */
    fun notifyChanged(id: Int) {
        listeners.notifyChange(
            this,
            id
        )
    }


    /**
     * Returns 0 for any code, including null, unless a subclass overrides it.
     */
    open fun getStatusCode(code: String?): Int {
        return 0
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onPageFinishInflate() {
    }


    override fun parseRuntimeParam(`object`: ActionArgs?) {
    }

    abstract fun refresh()
    override fun getTitleStruct(): PageHeaderConfig? {
        return null
    }

    override fun onActivity() {
    }

    override fun getBottomVisiable(): Boolean {
        return false
    }

    override fun lock() {
    }

    override fun unlock() {
    }
}
