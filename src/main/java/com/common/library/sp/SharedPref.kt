package com.common.library.sp

import android.content.Context
import android.content.SharedPreferences
import com.evtanix.plat.android.HexinApplication

abstract class SharedPref {
    // Each subclass gets its own preferences file, named after its simple class name.
    internal val sp: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy property is unsynchronized, so concurrent first reads may each run this
        // initializer.
        this.javaClass.simpleName.let {
            HexinApplication.getHxApplication().getSharedPreferences(
                it,
                Context.MODE_PRIVATE
            )
        }

    }


}
