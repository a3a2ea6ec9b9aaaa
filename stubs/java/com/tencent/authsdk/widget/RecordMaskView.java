/*
 * Stand-in for the Tencent identity-verification SDK (com.tencent.authsdk, not served; face
 * verification needs its service): verification is not available, so it answers "not verified".
 */
package com.tencent.authsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RecordMaskView extends View {
    private int mode;

    public RecordMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }
}
