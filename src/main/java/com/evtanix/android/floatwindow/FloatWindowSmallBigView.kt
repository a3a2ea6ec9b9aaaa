/*
 * Behaves like the standard small float window, but inflates its own larger layout and sets the
 * scroll view to size mode 1 instead of 0 when the size mode is reset.
 */
package com.evtanix.android.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater

import com.evtanix.android.futures.R

@SuppressLint("ViewConstructor")
class FloatWindowSmallBigView(context: Context, sizeMode: Int) : FloatWindowSmallStdView(context, sizeMode) {

    override fun initLayout(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.float_window_small_big, this)
    }

    override fun resetSizeMode() {
        if (scrollView != null) {
            // 1: big size mode
            scrollView.setSizeMode(1)
        }
    }

}
