/*
 * An abstract bridge web view that shares touch handling with a TouchInterceptHandler like the
 * other compact views, plus two switches. setProcessTouchBySelf removes the handler from both
 * interception and touch handling, and isWebviewOnTop gates the over-scroll notice. The view also
 * keeps the current gesture's down event while it is in progress. It tolerates failures from
 * setOverScrollMode that come from the system WebView not loading.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.evtanix.android.component.webjs.bridge.BridgeWebView;

import unnamed.TouchInterceptHandler;

public abstract class CompactWebView extends BridgeWebView {

    /**
     * Public and true by default, so over-scroll reports reach the handler unless a caller clears
     * the flag.
     */
    public boolean isWebviewOnTop = true;
    protected TouchInterceptHandler mTouchProcess;
    protected MotionEvent mDownMotionEvent;
    private boolean mProcessTouchBySelf = false;

    public CompactWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CompactWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchProcess != null && !mProcessTouchBySelf) {
            mTouchProcess.handleActionDown(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because of short-circuit order, the handler is not called at all when it is absent or
        // when self-processing is on.
        boolean flag = mTouchProcess != null && !mProcessTouchBySelf && mTouchProcess.onTouchEvent(ev);
        // The event is recorded whether or not the handler consumed it.
        saveSimulateTouchEvent(ev);
        return flag || super.onTouchEvent(ev);
    }

    private void saveSimulateTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The event object is stored as given and cleared on up or cancel, so it is null
                // outside a gesture.
                mDownMotionEvent = ev;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDownMotionEvent = null;
                break;
            default:
                break;
        }
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (isWebviewOnTop && mTouchProcess != null) {
            mTouchProcess.requestIntercept(clampedY);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            String msg = Log.getStackTraceString(e);
            // Matches against the whole printed stack trace, causes included, so a listed message
            // anywhere in the chain counts. Those failures are printed and the call returns;
            // anything else is rethrown unchanged.
            if (msg != null && (
                    msg.contains("android.content.pm.PackageManager$NameNotFoundException") ||
                            msg.contains("java.lang.RuntimeException: Cannot load WebView") ||
                            msg.contains("java.lang.IllegalArgumentException: Unsupported ABI") ||
                            msg.contains("android.webkit.WebViewFactory$WebViewPackageException: Failed to load WebView provider: No WebView installed") ||
                            msg.contains("Failed to load WebView provider: No WebView installed")
            )) {
                e.printStackTrace();
            } else {
                // Rethrowing the caught Throwable compiles because the try body throws no checked
                // exceptions.
                throw e;
            }
        }
    }

    /**
     * 设置为自己消化掉touch事件，不走当前类的触摸逻辑
     *
     * @param processTouchBySelf
     */
    public void setProcessTouchBySelf(boolean processTouchBySelf) {
        mProcessTouchBySelf = processTouchBySelf;
    }

}
