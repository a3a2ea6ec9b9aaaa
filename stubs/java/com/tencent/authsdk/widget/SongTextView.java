/*
 * Stand-in for the Tencent identity-verification SDK (com.tencent.authsdk, not served; face
 * verification needs its service): verification is not available, so it answers "not verified".
 */
package com.tencent.authsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SongTextView extends TextView {
    /** Told when the text has been shown through. */
    public interface Listener {
        void onFinish();
    }

    public SongTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long delay, long interval, long duration, Listener listener) {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public void stop() {
    }
}
