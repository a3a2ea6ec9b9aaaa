/*
 * Shows the text of one push message in a full-screen notice and supplies the buttons of the
 * dialog that hosts it. parseRuntimeParam looks the message up by the integer id in the action
 * payload, writes its description into push_content and keeps the message in notice. The positive
 * button later reads that field to mark the message read and pass its id to PushManager3, while
 * the negative button runs a back action. parseRuntimeParam must therefore run before the positive
 * button is tapped, or the tap does nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.AlertDialog2;
import unnamed.AppPushMessage;
import unnamed.BackKeyAction;
import unnamed.ComponentLifecycle;
import unnamed.DialogButtonInitializer;
import unnamed.PushManager3;

/**
 * 智能推送全屏资讯组件
 * PushNotice
 */
public class PushNotice extends LinearLayout implements ComponentLifecycle, DialogButtonInitializer {
    /**
     * Set only by parseRuntimeParam, and only when the looked-up message has a non-null
     * description; stays null otherwise.
     */
    private AppPushMessage notice;

    public PushNotice(Context context) {
        super(context);
    }

    public PushNotice(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Skips ids of zero or below, so a message with id 0 is marked read by the positive button but
     * never passed to doPushMessage.
     */
    private void dismissNotice() {
        if (notice != null && notice.getId() > 0) {
            PushManager3.getInstance().doPushMessage(notice.getId());
        }
    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
        Object payload = data.getPayload(); //id
        if (payload == null) {
            return;
        }

        // The payload must be an Integer; any other type throws ClassCastException here.
        int id = (Integer) payload;
        AppPushMessage notice = PushManager3.getInstance().getPushMessage(id);
        // An unknown id or a message without a description leaves both the text view and notice
        // unchanged.
        if (notice != null && notice.getDesc() != null) {
            this.notice = notice;
            TextView content = (TextView) findViewById(R.id.push_content);
            content.setText(notice.getDesc());
        }
    }

    public int OnNotifyProcess(String sourceData) {
        return 0;
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void initDialogBtn(AlertDialog2.Builder dialog) {
        dialog.setPositiveButton(R.string.button_lookover, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (notice == null) {
                    return;
                }
                // The read mark is applied for any stored id, including the ids that dismissNotice
                // skips.
                PushManager3.getInstance().markRead(notice.getId());
                dismissNotice();
            }

        }).setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                MiddlewareProxy.executorAction(new BackKeyAction(1));
            }
        });
    }
}
