package com.evtanix.android.lgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Comment and post input field: reports the back key, pressed while the soft keyboard is up, to
 * its BackKeyListener before the keyboard takes it.
 */
public class LgtEditText extends EditText {

    public interface BackKeyListener {
        void onBackKey();
    }

    /** The name the Kotlin callers use for BackKeyListener. */
    public interface OnBackKeyListener extends BackKeyListener {
    }

    private BackKeyListener backKeyListener;

    public LgtEditText(Context context) {
        super(context);
    }

    public LgtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LgtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(BackKeyListener listener) {
        this.backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backKeyListener != null) {
            backKeyListener.onBackKey();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
