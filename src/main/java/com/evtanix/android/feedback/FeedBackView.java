/*
 * Feedback panel whose three buttons report a choice to a StatusCallback and then close the Dialog
 * that holds the panel. Views are looked up after inflation, setStyle then restyles them, and
 * onMeasure forces the panel to 85% of the screen width. setFeedBackCallBack and setDialog supply
 * the collaborators; with no callback, clicks do nothing.
 */
package com.evtanix.android.feedback;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import unnamed.StatusCallback;
import unnamed.FeedBackStyle;

/**
 * 用户反馈自定义View
 */
public class FeedBackView extends LinearLayout implements View.OnClickListener{
    private TextView titleText;
    private Button supportButton;//点赞
    private Button stampButton;//踩
    private Button refuseButton;//取消
    
    private StatusCallback callBack;
    private Dialog dialog;
    
    public FeedBackView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    
    public FeedBackView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout, and setStyle relies on this step having
        // already filled the fields.
        titleText = (TextView) findViewById(R.id.titleText);
        supportButton = (Button) findViewById(R.id.supportBt);
        stampButton = (Button) findViewById(R.id.stampBt);
        refuseButton = (Button) findViewById(R.id.refuseBt);
        supportButton.setOnClickListener(this);
        stampButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen gives 918 px. The width is written into the layout params
        // after super.onMeasure, so it does not change the size already measured in this pass.
        getLayoutParams().width = (int) ((double) dm.widthPixels * (85d / 100d));
    }
    
    @Override
    public void onClick(View v) {
        // Without a callback the click is ignored and the dialog stays open.
        if(callBack == null){
            return;
        }
        
        // Support calls start and refuse calls stop before the dialog closes; stamp closes it only
        // when isActive returns true.
        if(v == supportButton){
            callBack.start();
        }else if(v == stampButton){
            // 回调返回false时不关闭对话框
            if(!callBack.isActive()){
                return;
            }
            
        }else if(v == refuseButton){
            callBack.stop();
        }
        
        // Reached by support, refuse, an active stamp, or any other view using this listener; a
        // missing or hidden dialog is left alone.
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
    
    public void setStyle(FeedBackStyle style){
        if(style == null){
            return;
        }
        // Zero for a color or resource, and null or empty for a string, mean keep the layout's
        // value, so a fully transparent color of 0 cannot be applied here.
        int textColor = style.getTextColor();//布局中文字颜色
        int bgColor = style.getBackgroundColor();//布局中背景颜色
        int btBg = style.getButtonBackground();//布局中按钮的背景
        
        String title = style.getTitle(); //元素的名称
        String support = style.getSupportText();
        String stamp = style.getStampText();
        String refuse = style.getRefuseText();
        
        //first onFinishInflate() than setStyle()...
        
        if(bgColor != 0){
            setBackgroundColor(bgColor);
        }
        if(textColor != 0){
            titleText.setTextColor(textColor);
            supportButton.setTextColor(textColor);
            stampButton.setTextColor(textColor);
            refuseButton.setTextColor(textColor);
        }
        if(btBg != 0){
            supportButton.setBackgroundResource(btBg);
            stampButton.setBackgroundResource(btBg);
            refuseButton.setBackgroundResource(btBg);
        }
        
        if(isNotEmpty(title)){
            titleText.setText(title);
        }
        if(isNotEmpty(support)){
            supportButton.setText(support);
        }
        if(isNotEmpty(stamp)){
            stampButton.setText(stamp);
        }
        if(isNotEmpty(refuse)){
            refuseButton.setText(refuse);
        }
        
    }
    
    private boolean isNotEmpty(String str){
        if(str != null && !"".equals(str)){
            return true;
        }
        return false;
    }
    
    public void setFeedBackCallBack(StatusCallback callBack){
        this.callBack = callBack;
    }
    
    public void setDialog(Dialog dialog){
        this.dialog = dialog;
    }
}
