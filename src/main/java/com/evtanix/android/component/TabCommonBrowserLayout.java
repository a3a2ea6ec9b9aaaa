/*
 * Hosts a TabBrower web view, optionally below a header strip, and drives it through the page
 * lifecycle callbacks. parseRuntimeParam takes a URL, stock info and a statistics tag from a
 * StockItem argument and loads the URL. The browser's load-progress callbacks add or remove the
 * progress view built by initViews inside headerView. currentTheme records the theme the page was
 * styled for; when the global theme differs on parse or on foreground, colors are reapplied, the
 * theme tag in the user agent is swapped and the page is reloaded. onForeground stores a timestamp
 * that onBackground uses to report how long the page stayed visible.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.fenshitab.TabBrower;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AppLog;
import unnamed.AppNetOperationManager;
import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.ComponentLifecycle;
import unnamed.ProgressListener;
import unnamed.ResourceUrlManager;
import unnamed.StockItem;
import unnamed.UiManager;

/**
 * tab浏览器展现控件内容
 * Layout文件中需要包含TabBrower 名字是browserlist
 */
public class TabCommonBrowserLayout extends RelativeLayout implements ProgressListener, ComponentLifecycle  {
	
	/**
	 * Substring that marks a loaded URL as the error page; reloadCurrentUrl swaps such a URL for
	 * the error page of the current theme.
	 */
	public final String ERROR_URL_KEY = "webview_tab_request_error";
	public final String TAG = "TabCommonBrowserLayout";
	
	/**
	 * Only part of the layout while refreshing: showProgressView adds it to headerView and
	 * hideProgressView takes it out again.
	 */
	private View progressView;									// 下拉刷新转圈View
	private LinearLayout headerView;							// 头部View
	
	/**
	 * True from setRefreshIng until stopRefresh; the notify callbacks check it so show and dismiss
	 * are not repeated.
	 */
	private boolean refreshing = false;							// 是否在刷新标志
	private EQBasicStockInfo stockInfo;							// 股票信息
	private String sourceTag;									// 数据统计标签
	/**
	 * Milliseconds timestamp set in onForeground; it stays 0 until the first foreground, and
	 * reportStayTime skips reporting while it is 0.
	 */
	private long foregroundTime = 0;							// 用于统计当前控件
	protected TabBrower browser;								// 浏览器控件
	private int minHeight = 0;									// 保存的最小高度
	/**
	 * Compared with ThemeManager.getCurrentTheme() to detect a theme switch; updateUserAgentTheme
	 * reads it as the old theme, so it must be updated only after that call.
	 */
	private int currentTheme = ThemeManager.getCurrentTheme();	// 保存当前主题
	/**
	 * null means nothing is loaded, and then updateUserAgentTheme and reloadCurrentUrl do nothing.
	 */
	private String currentLoadUrl = null;						// 保存当前加载的Url
	
	public TabCommonBrowserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TabCommonBrowserLayout(Context context) {
		super(context);
	}
	
	/**
	 * 初始化刷新条view
	 */
	private void initProgressView() {
		// Inflated without a parent so it can be attached to headerView later and detached again.
		progressView = inflate(getContext(), R.layout.view_pull_progressbar, null);
		int color = ThemeManager.getColor(getContext(), R.color.text_dark_color);
		applyProgressColor(color);
	}
	
	/**
	 * Must run before any progress can show; until it does, progressView and headerView are null
	 * and show/hide are no-ops.
	 */
	protected void initViews(){
		initProgressView();
		headerView = (LinearLayout) findViewById(R.id.headerview);
	}
	
	protected void applyProgressColor(int color) {
		if (progressView != null) {
			styleProgressView(progressView, color);
		}
	}
	
	/**
	 * 获取当前加载的Url
	 */
	public String getCurrentLoadUrl(){
		return currentLoadUrl;
	}
	
	/**
	 * 设置当前加载的Url
	 */
	public void setCurrentLoadUrl(String url){
		currentLoadUrl = url;
	}
	
	@Override
	public void setMinimumHeight(int minHeight) {
		super.setMinimumHeight(minHeight);
		if(null!=browser){
			// Forces the web view's layout height to the same value, e.g. setMinHeight(600) stores
			// 600 and makes the browser exactly 600 pixels tall.
			browser.getLayoutParams().height=minHeight;
		}
	}
	
	protected void styleProgressView(View view, int color){
		view.setBackgroundColor(
				ThemeManager.getColor(getContext(), R.color.color_fafafa_242428));
		
		TextView pullToRefresh= (TextView)view.findViewById(R.id.pull_to_refresh_text);
		pullToRefresh.setTextColor(color);
		
		TextView updateAt = (TextView)view.findViewById(R.id.pull_to_refresh_updated_at);
		updateAt.setTextColor(color);
		
		ProgressBar pb = (ProgressBar)view.findViewById(R.id.pull_to_refresh_progress);
		// Wraps a solid color in a ClipDrawable clipped horizontally from the left, so the bar's
		// level shows as a colored fill from the left edge.
		Drawable d = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		pb.setProgressDrawable(d);
		
		View bottomDoiv = view.findViewById(R.id.pull_to_refresh_bottom_divider);
		bottomDoiv.setBackgroundColor(
				ThemeManager.getColor(getContext(), R.color.lgt_list_divider));
		bottomDoiv.setVisibility(VISIBLE);
	}
	
	public boolean isRefreshIng(){
		return refreshing;
	}
	
	public void setRefreshIng(){
		refreshing = true;
		showProgressView();
	}
	
	private void showProgressView(){
		if(null!=progressView && null!=headerView){
			// Adds only while the header has no children, so repeated calls never add progressView
			// twice; Android throws if a view that already has a parent is added again.
			if (headerView.getChildCount() <= 0) {
				headerView.addView(progressView);
			}
		}
	}
	
	private void hideProgressView(){
		if(null!=progressView && null!=headerView){
			if (headerView.getChildCount() > 0) {
				headerView.removeView(progressView);
			}
		}
	}
	
	protected void stopRefresh(){
		hideProgressView();
		refreshing = false;
	}
	
	private void updateUserAgentTheme() {
        if(currentLoadUrl!=null){
        	if (browser != null) {
	            WebSettings settings = browser.getSettings();
	            String userAgent = settings.getUserAgentString();
	            if (userAgent != null) {
	                // Replaces the tag for the old theme with the new one, e.g. "...hxtheme/0..."
	                // becomes "...hxtheme/1..." when switching from theme 0 to 1; if the tag is
	                // absent the string is unchanged.
	                userAgent = userAgent.replace(buildThemeTag(currentTheme), buildThemeTag(ThemeManager.getCurrentTheme()));
	                settings.setUserAgentString(userAgent);
	            }
	        }
        }
    }
    
	private String buildThemeTag(int theme) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("hxtheme").append("/").append(theme);
    	return sb.toString();
    }
    
    /**
     * Undoes what onForeground set up: removes the title bar back listener, switches the keyboard
     * to pan mode, stops any progress display, tells the browser and reports the stay time.
     */
    @Override
    public void onBackground() {
        if(MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null){
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
        setInputMethod(false);
		
		if(isRefreshIng()){
			stopRefresh();
		}
		if(null!=browser){
			browser.onBackground();
		}
		
		reportStayTime();
    }
    
	/**
	 * 设置软键盘模式
	 */
    private void setInputMethod(boolean state){
    	UiManager um = MiddlewareProxy.getUiManager();
    	if(um == null){
    		return;
    	}
    	Activity activity = null;
    	activity = um.getActivity();
        
		if (activity != null && activity.getWindow() != null) {
			if (state) {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
			else {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		}
    }
    
	@Override
	public void onForeground() {
		
		// Colors, then user agent (which needs the old currentTheme), then reload, so the reloaded
		// page is requested with the new theme tag.
		if(currentTheme!=ThemeManager.getCurrentTheme()){
			initTheme();
			updateUserAgentTheme();
			reloadCurrentUrl();
    	}
    	currentTheme = ThemeManager.getCurrentTheme();
    	
    	if(null!=browser){
			browser.onForeground();
		}
		
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            // Hands the browser to the title bar as its back-action listener; onBackground removes
            // it again.
            MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(browser);
        }
        setInputMethod(true);//软键盘
		foregroundTime = System.currentTimeMillis();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		int pageid = MiddlewareProxy.getCurrentPageId();
		// Pages 2351, 2352, 2360, 2361 and 2372 keep the browser in portrait; every other page
		// lets it rotate.
		if ((pageid != 2351 && pageid != 2352)
				&& pageid != 2360
				&& pageid != 2361
				&& pageid != 2372) {
			if(null!=browser){
				browser.setKeepOrientationPortrait(false);
			}
		}
		else {
			if(null!=browser){
				browser.setKeepOrientationPortrait(true);
			}
		}
	}

    public void initTheme() {
    	setBackgroundColor(ThemeManager.getColor(getContext(), R.color.tabbrowser_bg_color));
		int color = ThemeManager.getColor(getContext(), R.color.text_dark_color);
		this.applyProgressColor(color);
    }

	/**
	 * Requires a TabBrower child with id browserlist; registering this as its progress listener
	 * routes notifyShowProgressBar and notifyDismissProgressBar here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		this.initTheme();
		this.currentTheme = ThemeManager.getCurrentTheme();
		
		browser = (TabBrower)findViewById(R.id.browserlist);
		browser.setOnWebViewLoadProgressListener(this);
		// getSuggestedMinimumHeight is the larger of the view's minimum height and its
		// background's minimum height.
		minHeight = getSuggestedMinimumHeight();
	}
	
	
	@Override
	public void parseRuntimeParam(ActionArgs act) {
		// Cleared first so a null or non-matching argument leaves no URL, which makes a later
		// reloadCurrentUrl do nothing.
		currentLoadUrl = null;
		if (act == null) {
			return;
		}
		// Value type 54 carries a StockItem whose title is the URL, stock the stock info and value
		// the statistics tag; the session cookie is refreshed before the load.
		if (act.getValueType() == 54) {
			AppNetOperationManager.getInstance().refreshSessionCookie();
			Object obj = act.getValue();
			if (obj instanceof StockItem) {
				StockItem item = (StockItem) obj;
				currentLoadUrl = item.title;
				stockInfo = item.stock;
				sourceTag = item.value;
				if (currentLoadUrl != null) {
					// Theme is updated before loading so the first request already carries the
					// current theme tag.
					if (currentTheme != ThemeManager.getCurrentTheme()) {
						initTheme();
						updateUserAgentTheme();
			    		currentTheme = ThemeManager.getCurrentTheme();
			    	}
					
					loadUrl(currentLoadUrl);
				}
			}
		}
		
		if(null!=browser){
			browser.setLoadFinishedListener(browser);
		}
	}
	
	@Override
	public void onRemove() {
		if(null!=browser){
			browser.setLoadFinishedListener(null);
			browser.destroy();
			browser = null;
		}
	}
	
	/**
	 * Only attaches when no browser is held; it fills the layout and sits below the first child,
	 * normally the header, when one exists.
	 */
	public void setBrowser(TabBrower tabBrowser){
		if(browser==null){
			AppLog.logDebug(TAG,"setBrowser ");
			browser = tabBrowser;
			
			RelativeLayout.LayoutParams lpbrowser = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			View parent = getChildAt(0);
			if(parent!=null){
				lpbrowser.addRule(RelativeLayout.BELOW, parent.getId());
			}
			addView(browser, lpbrowser);
			browser.initTabBrowserByNew();
			browser.setOnWebViewLoadProgressListener(this);
			minHeight = getSuggestedMinimumHeight();
		}
	}
	@Override
	public void onActivity() {
		if(null!=browser){
			browser.onActivity();
		}
	}
	
	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}
	
	public int OnNotifyProcess(String arg) {
		return 0;
	}

	@Override
	public void notifyShowProgressBar() {
		if(!refreshing){
			setRefreshIng();
		}
	}

	@Override
	public void notifyDismissProgressBar() {
		if(isRefreshIng()){
			stopRefresh();
		}
	}
	/**
	 * 统计页面停留时间
	 */
	private void reportStayTime(){
		long removeTime = System.currentTimeMillis();
		long stayTime = removeTime - foregroundTime;
		// Skips when the page was never foregrounded, the clock gave no positive duration, or no
		// stock info was parsed.
		if(foregroundTime > 0 && stayTime > 0 && stockInfo != null){
			StringBuffer countVlue = new StringBuffer();
			countVlue.append(sourceTag == null ? "null" : sourceTag);
			countVlue.append(".");
			countVlue.append(TextUtils.isEmpty(stockInfo.getCode()) ? "null" : stockInfo.getCode());
			countVlue.append(".");
			countVlue.append(!TextUtils.isEmpty(stockInfo.getName()) ? stockInfo.getName() : "null");
			countVlue.append(".");
			countVlue.append(stayTime);
			BehaviorTracker.noOpStringC(countVlue.toString());
		}
	}
	
	public int getMinHeight() {
		return minHeight;
	}
	
	public void setMinHeight(int height) {
		minHeight = height;
		setMinimumHeight(height);
	}
	
	/**
	 * 强制加载Url
	 * 
	 * @param url
	 */
	protected void loadUrl(String url){
		// A null URL is ignored and leaves currentLoadUrl unchanged; otherwise the URL is recorded
		// before loading so a later theme reload repeats it.
		if(browser!=null && url!=null){
        	currentLoadUrl = url;
        	browser.safeLoadUrl(url);
    	}
	}
	
	/** 
	 * 获取错误提示页面地址
	 */
	protected String getErrorUrl() {
		// Theme 0 selects the day error page; every other theme value selects the night one.
		String url =
			ThemeManager.getCurrentTheme() == 0 ?
					ResourceUrlManager.getStringByIdStatic(R.string.webview_tab_requesterror_url) :
						ResourceUrlManager.getStringByIdStatic(R.string.webview_tab_requesterror_url_night);
		
		return url;
	}
	
	/**
	 * 重新加载Url
	 */
	private void reloadCurrentUrl() {
		if(currentLoadUrl!=null){
			// The error page is themed, so after a theme switch the error page for the new theme
			// is loaded instead of the stale URL.
			if(currentLoadUrl.indexOf(ERROR_URL_KEY)!=-1){
				loadUrl(getErrorUrl());
			}else{
				loadUrl(currentLoadUrl);
			}
		}
	}
	
}
