/*
 * A themed CommonBrowserLayout that, each time it is attached, gives the progress bar the day
 * drawable when the current theme is 0 and the night drawable for any other theme; everything else
 * is inherited unchanged.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class CommonBrowserLayoutTheme extends CommonBrowserLayout {
    public CommonBrowserLayoutTheme(Context c) {
        super(c);
    }

    public CommonBrowserLayoutTheme(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * Adds nothing beyond the parent's inflation wiring.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() { // 设置ProgressBar的样式
        super.onAttachedToWindow();
        // Requires a ProgressBar with id progressBar, or the next line throws; running on every
        // attach lets a theme change apply when the view is re-attached.
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
        if (ThemeManager.getCurrentTheme() == 0) {
            progress.setProgressDrawable(this.getResources().getDrawable(
                    R.drawable.drawable_webview_progress));
        } else {
            progress.setProgressDrawable(this.getResources().getDrawable(
                    R.drawable.drawable_webview_progress_night));
        }
    }
}
