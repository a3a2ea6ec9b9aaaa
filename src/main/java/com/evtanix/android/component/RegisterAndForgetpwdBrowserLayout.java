/*
 * Hosts a Browser under a custom title bar with back and help buttons, inside
 * LoginAndRegisterActivity, and shows one of four web pages chosen by an integer in the runtime
 * parameters. applyPageConfig records the chosen page in pageType, loads its URL and keeps its
 * title in originalTitle. The browser callbacks, the back button and the back key then use
 * pageType to swap the title on page 2 and to finish the activity when page 3's history empties.
 * The window height computed at inflation is handed to the browser's soft-input listener in
 * onForeground and removed in onBackground.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.util.HexinUtils;
import com.evtanix.android.futures.R;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.OnLoadFinishedListener;
import unnamed.ResourceUrlManager;

/**
 * 智能开户或忘记密码浏览器组件
 */
public class RegisterAndForgetpwdBrowserLayout extends LinearLayout implements
		ComponentLifecycle {

	private Browser browser;
	/**
	 * Stays -1 until applyPageConfig runs. applyPageConfig also sets 3 and 4, and any other
	 * payload leaves the value unchanged.
	 */
	private int pageType = -1;//页面类型，忘记密码：1，智能开户：2
	/**
	 * Title of the current page as set by applyPageConfig; it is written back to titleView
	 * whenever a swapped title must be undone.
	 */
	private String originalTitle;
	//控制帮助按钮是否显示
	private boolean titleVisible = true;
	private ImageView backButton;
	private TextView titleView;
	private TextView helpButton;
	private LoginAndRegisterActivity activity;
	/**
	 * Height in pixels passed to registerListenerForSoftInput; it is fixed once at inflation.
	 */
	private int windowHeight;

	public RegisterAndForgetpwdBrowserLayout(Context context) {
		super(context);
	}

	public RegisterAndForgetpwdBrowserLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		//计算窗口高度
		computeWindowHeight();
	}
	
	/**
	 * On KitKat and above the window height is used as is. Below KitKat the status bar height is
	 * subtracted, e.g. 1920 - 50 = 1870. If a smart bar is detected, its height is removed too,
	 * e.g. 1870 - 100 = 1770.
	 */
	private void computeWindowHeight(){
		boolean hasNavigationBar = false;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			windowHeight = HexinUtils.getWindowHeight();
		}else{
			windowHeight = HexinUtils.getWindowHeight()-HexinUtils.getStatusBarHeight();
		}
		//判断是否有底部导航栏
		hasNavigationBar = HexinUtils.hasMeizuSmartBar();
		if (hasNavigationBar) {
			windowHeight -= HexinUtils.getMeizuSmartBarHeight(getContext()); 
		}
	}

	@Override
	public void onActivity() {
	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void onForeground() {
		// helpButton's visibility follows titleVisible only here. A page chosen after the
		// component is already in the foreground keeps the previous visibility until the next
		// onForeground.
		updateTitleVisibility();
		if(browser!=null){
			browser.registerListenerForSoftInput(windowHeight);
		}
	}
	
	private void updateTitleVisibility(){
		if(titleVisible){
			helpButton.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the button's space, so the title layout does not shift.
			helpButton.setVisibility(View.INVISIBLE);
		}
	}

	private void initViews() {
		// The hosting context must be LoginAndRegisterActivity; any other context throws
		// ClassCastException here.
		activity = (LoginAndRegisterActivity) getContext();
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.title);
		browser = (Browser) findViewById(com.evtanix.android.futures.R.id.browserlist);
		browser.setLoadFinishedListener(new OnLoadFinishedListener() {

			@Override
			public void onLoadFinished(String url, String title) {
				//判断页面是否为智能开户的页面，是的话显示设置密码标题
				if(!TextUtils.isEmpty(title)&&title.contains("register.php?platform=gphone")&&pageType==2){
					titleView.setText("设置密码");
				}
				
			}
		});
		//通过监听browser返回事件，设置titleView显示的标题
		browser.setOnBrowserGoBackListener(new OnBrowserGoBackListener() {

			@Override
			public void onBrowserGoBack(boolean result) {
				// A successful go-back on page 2 restores the title that onLoadFinished replaced.
				if(result&&pageType==2){
					titleView.setText(originalTitle);
				}
			}
		});
		
		//手机绑定页返回栈清空时关闭页面
		browser.setBackStackClearListener(new Browser.onBackStackClearListener() {
			@Override
			public void onBackStackClear() {
				// Only page 3 closes the activity when its browser history empties; other pages
				// ignore this callback.
				if(pageType==3){
					activity.finish();
				}
			}
		});
		//返回按钮
		backButton = (ImageView) findViewById(com.evtanix.android.futures.R.id.back);
		titleView = (TextView)findViewById(com.evtanix.android.futures.R.id.navi_title);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v==backButton){
					// The title is reset before navigating, so it is restored whether the browser
					// goes back or the activity does.
					titleView.setText(originalTitle);
					//优先让webview返回上一个页面，如果已经是第一个页面再页面返回
					if(browser!=null&&browser.canGoBack()){
						browser.goBack();
					}else{
						activity.back();
					}
				}
				
			}
		});
		// 帮助按钮
		helpButton = (TextView) findViewById(com.evtanix.android.futures.R.id.title_help);
		helpButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == helpButton) {
					activity.gotoPage(com.evtanix.android.futures.R.layout.page_register_help,
							0);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(pageType==2){
				//如果是智能开户，还原导航栏标题
				titleView.setText(originalTitle);
			}
		}
		//调用父类，触发页面返回逻辑
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackground() {
		if(browser!=null){
			browser.removeSoftInputListener();
		}
	}

	@Override
	public void onRemove() {
		
		if (browser != null) {
			// Teardown is posted to the activity's handler, so it runs after the current call
			// returns. The load and go-back listeners are cleared before destroy so neither
			// callback reaches this layout afterwards.
			activity.handler.post(new Runnable() {
				
				@Override
				public void run() {
					browser.setLoadFinishedListener(null);
					browser.setOnBrowserGoBackListener(null);
					browser.destroy();
					browser = null;
				}
			});
			
		}
	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	@Override
	public void parseRuntimeParam(ActionArgs data) {
		if (data == null) {
			return;
		}
		// Action 61 carries the page number directly. Action 26 wraps a nested ActionArgs, which
		// is used only when its own id is 19; the nested payload must be an ActionArgs, or the
		// cast throws.
		if (data.getActionId() == 61) {
			applyPageConfig(data);
		} else if (data.getActionId() == 26) {
			ActionArgs innerData = (ActionArgs) data.getPayload();
			if(innerData.getActionId()==19){
				applyPageConfig(innerData);
			}
		}

	}
	
	private void applyPageConfig(ActionArgs data){
		Object payload = data.getPayload();
		// Payloads that are not Integer are ignored. The values 1, 2, 3 and 4 each pick a title
		// and a URL from resources, and 3 and 4 also hide the help button. Any other integer
		// leaves both strings empty.
		if(payload instanceof Integer){
			String urlToLoad = "";
			String title = "";
			if((Integer)payload==2){
				title = getResources().getString(com.evtanix.android.futures.R.string.btn_kszc_str);
				urlToLoad = ResourceUrlManager.getStringByIdStatic(com.evtanix.android.futures.R.string.register_page_url);
				pageType = 2;
				titleVisible = true;
			}else if((Integer)payload==1){
				title = getResources().getString(com.evtanix.android.futures.R.string.btn_forget_password_str);
				urlToLoad = ResourceUrlManager.getStringByIdStatic(com.evtanix.android.futures.R.string.find_pwd_page_url);
				pageType = 1;
				titleVisible = true;
			}else if((Integer)payload==3){
				title = getResources().getString(com.evtanix.android.futures.R.string.mobile_bind_title);
				urlToLoad = ResourceUrlManager.getStringByIdStatic(com.evtanix.android.futures.R.string.zone_url_bindMobile);
				pageType = 3;
				titleVisible = false;
			}else if((Integer)payload==4){
				urlToLoad = ResourceUrlManager.getFeedbackUrl();
				title = getResources().getString(com.evtanix.android.futures.R.string.zhineng_kefu);
				pageType = 4;
				titleVisible = false;
			}
			// If either the URL or the title resolves empty, nothing is loaded and originalTitle
			// keeps its previous value.
			if(!TextUtils.isEmpty(urlToLoad)&&!TextUtils.isEmpty(title)){
				browser.loadCustomerUrl(urlToLoad);
				titleView.setText(title);
				originalTitle = title;
			}
		}
	}

	/**
	 * Receives the result of a browser go-back; the listener set in initViews acts only when the
	 * result is true.
	 */
	public interface OnBrowserGoBackListener{
		public void onBrowserGoBack(boolean result);
	}
	
	public int OnNotifyProcess(String sourceData) {
		return 0;
	}
}
