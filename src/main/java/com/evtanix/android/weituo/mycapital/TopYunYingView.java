/*
 * Shows a banner at the top of the capital page whose text comes from parsing a content string
 * under the "riskTip" key. A tap on the body opens the parsed link. A tap on the close area hides
 * the banner with GONE and then notifies the close listener. onClick and trackClick both decide
 * what to do by comparing the tapped view with this view or with closeLayout.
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
 * 我的资金顶部提供的云营位置
 */

public class TopYunYingView extends RelativeLayout implements View.OnClickListener{
    private TextView yunYingTextView;
    private AccountDialogUtil.PopupInfo tipInfo;

    private View closeLayout;// 顶部云营的关闭布局

    private YunYingViewCloseListener closeListener;

    public TopYunYingView(Context context) {
        super(context);
    }

    public TopYunYingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews(){
        yunYingTextView = (TextView) findViewById(R.id.yunYingTextView);//顶部内容
        yunYingTextView.requestFocus();
        closeLayout = findViewById(R.id.closeLayout);
        closeLayout.setOnClickListener(this);
        this.setOnClickListener(this);
    }


    public void setYungYingData(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A null parse result sets tipInfo to null, so body taps stop opening a link, but the text
        // already shown stays.
        tipInfo = AccountDialogUtil.parsePopupInfo(content, "riskTip");
        if (tipInfo != null) {
            yunYingTextView.setText(tipInfo.text);
        }
    }

    @Override
    public void onClick(View v) {
        trackClick(v);

        // The close area has its own click listener, so its taps reach the second branch here
        // rather than the body branch.
        if (v == this) {
            if (tipInfo!=null)ClientHtmlJump.openUrl(tipInfo.jumpUrl, tipInfo.text, 2804);
        } else if (v == closeLayout) {
            // The banner is hidden before the listener is called, so the listener already sees it
            // as GONE.
            setVisibility(View.GONE);
            if (closeListener != null) {
                closeListener.onYunYingViewClose();
            }
        }
    }

    private void trackClick(View view) {
        // Body taps and close taps are logged under two different event names.
        if (view == this) {
            BehaviorTracker.logPageToggle("tishi", true);
        } else if (view == closeLayout) {
            BehaviorTracker.logPageToggle("fuwu_zichan_tishi.guanbi", false);
        }
    }

    //-------------------------- listener method -----------------------
    public interface YunYingViewCloseListener{
        void onYunYingViewClose();
    }

    /**
     * Holds only one listener; a new call replaces the old one, and null turns off the
     * notification.
     */
    public void setOnYunYingViewCloseListener(YunYingViewCloseListener listener){
        this.closeListener = listener;
    }
}
