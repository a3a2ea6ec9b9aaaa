/*
 * Shows a banner at the bottom of the capital page whose text comes from parsing a content string
 * under the "loseTip" key. onFinishInflate binds the text view and makes the whole banner
 * clickable. A tap logs an event and opens the parsed link if one was parsed.
 */
package com.evtanix.android.weituo.mycapital;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import unnamed.BehaviorTracker;
import unnamed.AccountDialogUtil;
import unnamed.ClientHtmlJump;

/**
 * 我的资金底部提供的云营位置
 */

public class SecondYunYingView extends RelativeLayout implements View.OnClickListener{
    private TextView tipTextView;
    private AccountDialogUtil.PopupInfo tipInfo;


    public SecondYunYingView(Context context) {
        super(context);
    }

    public SecondYunYingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews(){
        setBackgroundResource(R.drawable.shape_mycapital_yunyingview);
        this.setOnClickListener(this);
        tipTextView = (TextView) findViewById(R.id.textView);
    }

    public void setYungYingData(String content) {
        // Null or empty content leaves the earlier tipInfo and text in place.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A parse that returns null still replaces tipInfo with null, so later taps only log,
        // while the old text stays on screen.
        tipInfo = AccountDialogUtil.parsePopupInfo(content, "loseTip");
        if (tipInfo != null) {
            tipTextView.setText(tipInfo.text);
        }
    }

    @Override
    public void onClick(View v) {
        trackClick(v);
        // Before any successful parse, a tap only logs the event.
        if (tipInfo!=null) {
            ClientHtmlJump.openUrl(tipInfo.jumpUrl, tipInfo.text, 2804);
        }
    }

    private void trackClick(View view) {
        // Logs the same event name whichever view was tapped.
        BehaviorTracker.logPageToggle("zijinfengxian", true);
    }

}
