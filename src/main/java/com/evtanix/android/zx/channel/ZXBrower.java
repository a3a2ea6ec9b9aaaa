package com.evtanix.android.zx.channel;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.component.fenshitab.TabBrower;

/**
 * Adds only the three standard view constructors to TabBrower, so NewsWeb can inflate the browser
 * from a layout and cast it.
 */
public class ZXBrower extends TabBrower {
    public ZXBrower(Context context) {
        super(context);
    }

    public ZXBrower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXBrower(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
