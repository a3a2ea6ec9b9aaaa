/*
 * Static help page reached from the one-key register screen. It passes back and close taps to the
 * hosting LoginOneKeyActivity. On inflation it binds the two controls and registers itself as
 * their click listener. It then recolours the background, the title bar and the seven
 * question-and-answer text pairs.
 */
package com.evtanix.android.component.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.LoginOneKeyActivity;

/**
* 登录一键通注册页面帮助页面
*/
public class LogineOneKeyRegisterHelp extends LinearLayout implements View.OnClickListener{

	/**
	 * Stays null when the context is not a LoginOneKeyActivity; onClick then ignores taps instead
	 * of failing.
	 */
	private LoginOneKeyActivity activity;// 一键通activity
	private ImageView backView;// 返回按钮
	private TextView closeView;// 关闭按钮
	
	public LogineOneKeyRegisterHelp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LogineOneKeyRegisterHelp(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
		// Without an activity both controls do nothing. The back icon calls the activity's back()
		// and the close text calls its close().
		if(activity!=null){
			if(v==backView){
				activity.back();
			}else if(v==closeView){
				activity.close();
			}
		}		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findViews must run first because applyTheme dereferences closeView and backView.
		findViews();
		applyTheme();
	}
	
	private void findViews(){
		if(getContext() instanceof LoginOneKeyActivity){
			activity = (LoginOneKeyActivity) getContext();
		}
		// The lookups run whatever the context type, so the layout must contain these ids or the
		// listener calls throw.
		backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(this);
		closeView = (TextView) findViewById(R.id.titlebar_rightview_text);
		closeView.setOnClickListener(this);
	}
	
	private void applyTheme(){
		setBackgroundColor(getResources().getColor(R.color.global_bg));
		closeView.setTextColor(getResources().getColor(R.color.titlebar_title_color));
		// The back icon is set in code here, so it does not depend on the image given in the
		// layout.
		backView.setImageResource(R.drawable.titlebar_back_normal_img);
		
		((TextView) findViewById(R.id.ask_one_title)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_one_ans)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_two_title)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_two_ans)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_three_title)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_three_ans)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_four_title)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_four_ans)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_five_title)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_five_ans)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_six_title)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_six_ans)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_seven_title)).setTextColor(getResources().getColor(R.color.text_dark_color));
		((TextView) findViewById(R.id.ask_seven_ans)).setTextColor(getResources().getColor(R.color.text_dark_color));
		
		((TextView) findViewById(R.id.login_tittle)).setTextColor(getResources().getColor(R.color.titlebar_title_color));
		// The divider under the title bar gets the same drawable as the browser page's title bar.
		ImageView imghx_title_line = (ImageView) findViewById(R.id.title_bar_dividerline_iv);
	    imghx_title_line.setBackgroundResource(R.drawable.title_bar_fenline);
	}
}
