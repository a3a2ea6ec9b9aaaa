package com.evtanix.android.zx;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.GenericDraweeView;

import unnamed.ClickToExitCallback;

/**
 * A news image page that shows a fixed picture (the load-failure placeholder): a tap closes the
 * viewer and a long press is reported, as on the zoomable image page.
 */
public class NewsSimpleDraweeView extends GenericDraweeView {

    private ClickToExitCallback clickToExitCallback;

    public NewsSimpleDraweeView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickToExitCallback != null) {
                    clickToExitCallback.onClickToExit();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickToExitCallback != null) {
                    clickToExitCallback.onLongPress();
                    return true;
                }
                return false;
            }
        });
    }

    public void setClickToExitCallback(ClickToExitCallback callback) {
        clickToExitCallback = callback;
    }
}
