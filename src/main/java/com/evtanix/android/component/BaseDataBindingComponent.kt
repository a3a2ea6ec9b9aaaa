/*
 * Base for ConstraintLayout components whose layout uses data binding. After inflation it binds
 * itself, asks the subclass for a presenter, hands that presenter to the binding and refreshes it.
 * Every lifecycle, menu, runtime-parameter and activity-result callback is then forwarded
 * unchanged to that presenter. None of these callbacks may run before onFinishInflate, or reading
 * the lateinit presenter field throws.
 */
package com.evtanix.android.component

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.MenuItem
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import unnamed.AbstractBindingPresenter
import unnamed.ActionArgs
import unnamed.ActivityResultListener
import unnamed.ComponentContainer
import unnamed.ComponentLifecycle

abstract class BaseDataBindingComponent constructor(context : Context, attr : AttributeSet? = null) :
        ConstraintLayout(context, attr), ActivityResultListener, ComponentLifecycle, ComponentContainer {

    protected lateinit var mViewDataBinding : ViewDataBinding

    private lateinit var mComponmentViewModel : AbstractBindingPresenter

    override fun onFinishInflate() {
        super.onFinishInflate()
        // If bind yields null, the !! throws here during inflation, so the component's layout must
        // support binding.
        mViewDataBinding = androidx.databinding.DataBindingUtil.bind<ViewDataBinding>(this)!!
        // initViewModel runs only after the binding exists, so subclasses may pass
        // mViewDataBinding into their presenter.
        mComponmentViewModel = initViewModel()
        // hand the view model to the layout's binding variable
        mViewDataBinding.setVariable(6, mComponmentViewModel)
        // refresh comes last, once the presenter is attached to the binding.
        mComponmentViewModel.refresh()
    }

    abstract fun initViewModel() : AbstractBindingPresenter

    override fun lock() {
        mComponmentViewModel.lock()
    }

    override fun onPageFinishInflate() {
        mComponmentViewModel.onPageFinishInflate()
    }

    override fun onBackground() {
        mComponmentViewModel.onBackground()
    }

    override fun onRemove() {
        mComponmentViewModel.onRemove()
    }

    override fun unlock() {
        mComponmentViewModel.unlock()
    }

    override fun parseRuntimeParam(runtimeParam: ActionArgs?) {
        mComponmentViewModel.parseRuntimeParam(runtimeParam)
    }

    override fun onForeground() {
        mComponmentViewModel.onForeground()
    }

    /**
     * Unlike the other forwarders, this is open and not an override; it returns the presenter's
     * status code for the url.
     */
    open fun OnNotifyProcess(url : String?): Int {
        return mComponmentViewModel.getStatusCode(url)
    }

    override fun onActivity() {
        mComponmentViewModel.onActivity()
    }

    override fun onComponentContainerRemove() {
        mComponmentViewModel.onComponentContainerRemove()
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        return mComponmentViewModel.onMenuItemSelected(item)
    }

    override fun onComponentContainerBackground() {
        mComponmentViewModel.onComponentContainerBackground()
    }

    override fun onComponentContainerForeground() {
        mComponmentViewModel.onComponentContainerForeground()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mComponmentViewModel.onActivityResult(requestCode, resultCode, data)
    }
}
