/*
 * Settings component for the float window. It builds a FloatWindowSettingViewModel from its own
 * binding and reports no bottom visibility and no page header.
 */
package com.evtanix.android.component

import android.content.Context
import android.util.AttributeSet
import unnamed.FloatWindowSettingViewModel
import unnamed.PageHeaderConfig

class FloatWindowSetting constructor(context: Context, attr: AttributeSet? = null)
    : BaseDataBindingComponent(context, attr) {

    override fun initViewModel() : FloatWindowSettingViewModel {
        // mViewDataBinding is already set here, because the base class binds before calling this.
        return FloatWindowSettingViewModel(context, mViewDataBinding)
    }

    override fun getBottomVisiable(): Boolean {
        return false
    }

    override fun getTitleStruct(): PageHeaderConfig? {
        return null
    }
}
