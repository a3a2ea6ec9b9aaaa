/*
 * Shows the description of one push message in push_content, found by the integer id in the action
 * payload, and gives its dialog a single neutral close button that runs a back action. Unlike
 * PushNotice it keeps no reference to the message, so closing the dialog makes no read mark or
 * follow-up call.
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
 * PushNoticeNoCheckBtn
 */
public class PushNoticeNoCheckBtn extends LinearLayout implements ComponentLifecycle,DialogButtonInitializer {


    public PushNoticeNoCheckBtn(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PushNoticeNoCheckBtn(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

 
    @Override
    public void parseRuntimeParam(ActionArgs data) {
        Object payload = data.getPayload(); //id
        if(payload == null){
            return;
        }

        // The payload must be an Integer; another type throws ClassCastException.
        int id = (Integer)payload;
        AppPushMessage notice = PushManager3.getInstance().getPushMessage(id);
        // A missing message or a null description leaves the text view as inflated.
        if(notice != null && notice.getDesc() != null) {
            TextView content = (TextView)findViewById(R.id.push_content);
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
        // The only button. BackKeyAction(1) goes through MiddlewareProxy, the same path PushNotice
        // uses for its close button.
        dialog.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                MiddlewareProxy.executorAction(new BackKeyAction(1));
            }
        });
	}
}
