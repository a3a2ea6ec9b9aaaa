/*
 * Hosts a web view that shows a user-centre site inside an app page and keeps it in step with the
 * user's login state. The host hands in an optional address through parseRuntimeParam.
 * onForeground then configures the web view and loads either that address or a login-dependent
 * index. The inner web view client and chrome client report page progress, and a Handler turns
 * those reports into progress-dialog and header-bar changes on its looper. Cookie and login
 * callbacks replace the loaded address and set clearHistoryOnFinish, so the new page becomes the
 * root of the back stack. back() and close() either walk that history or finish the page.
 */
package com.evtanix.plat.android.personalCenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.component.webjs.bridge.BridgeWebView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import unnamed.ActionHandler;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.AppNetOperationManager;
import unnamed.ActivityResultListener2;
import unnamed.BaseDialog;
import unnamed.BundleUtils;
import unnamed.ComponentContainer;
import unnamed.CookieListener;
import unnamed.ComponentLifecycle;
import unnamed.DialogFactory;
import unnamed.HardwareConfigManager;
import unnamed.IntentUtils;
import unnamed.LoginCallbackHolder;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.PageHeaderConfig;
import unnamed.PassportActionHandler;
import unnamed.LoginCallback;
import unnamed.RequestCodeRegistry;
import unnamed.ResourceUrlManager;
import unnamed.ActionArgs;
import unnamed.RuntimeDataManager;
import unnamed.BehaviorTracker;
import unnamed.UiManager;
import unnamed.UserBehaviorAnalysis;
import unnamed.UserInfoManager;
import unnamed.WebViewUtils;

/**
 * The expected order of calls is onFinishInflate to find the views, onForeground to configure and
 * load, and onBackground or onRemove to detach the soft-input and cookie listeners again.
 */
public class PersonalCenterPage extends LinearLayout implements View.OnClickListener, ComponentLifecycle, ComponentContainer, CookieListener, LoginCallback {

	public static final String TAG = "PersonalCenterPage";

	/**
	 * Message codes for handler: showProgressDialog and cancelProgressbar post the first two, and
	 * the web view client and onClick post the header codes.
	 */
	private static final int MSG_PROGRESSDIALOG_SHOW = 13;
	private static final int MSG_PROGRESSDIALOG_CANCEL = 15;
	private static final int MSG_SHOW_HEADERBAR = 20;
	private static final int MSG_HIDE_HEADERBAR = 21;
	/**
	 * Bundle key under which showProgressDialog passes the dialog text to the handler.
	 */
	private static final String KEY_PROGRESS_DIALOG_BODY = "progressDialigBody";

	private Browser webView;
	private RelativeLayout titleNaviLayout;
	private TextView titleView;
	private Button rightButton;
	private String url;
	/**
	 * Set false in onPageStarted when the view is shown; while it is false, onProgressChanged
	 * cancels the dialog once progress passes 10.
	 */
	private boolean loadFinished = true;
	/**
	 * When set, onPageStarted or onPageFinished clears the web history and resets the flag, so the
	 * page just loaded has nothing behind it and back() closes the page.
	 */
	private boolean clearHistoryOnFinish = false;
	private BaseDialog progressDialog = null;
	private Dialog dialog = null;
	private HxURLIntent urlIntent = null;
	/**
	 * Root content height captured at inflate time and handed to registerListenerForSoftInput on
	 * each foreground.
	 */
	private int contentHeight;
	/**
	 * Starts true so the first onForeground loads; parseRuntimeParam sets it again for each new
	 * address, and onForeground clears it after loading.
	 */
	private boolean needsReload = true;
	/**
	 * Remembers that the user was temporary when the page went to background, so the next
	 * foreground can reload the index after a login.
	 */
	private boolean userInfoWasTemp = false;
	/** The avatar hands the page its address and the page covers the tab bar; the Me tab's root is handed none and keeps it. */
	private boolean addressHanded = false;

	/**
	 * Static values rewritten by initURLConfigParam on every foreground and shared by all
	 * instances.
	 */
	public static String APPVER;
	public static String FOR;
	public static String QSID;
	/**
	 * Address of the cookie page: getUrlAndLoadIt sets it, cookieUpdated compares against it and
	 * replaces it, and onPageFinished reloads url once this page finishes.
	 */
	private String cookieUrl;
	/**
	 * Created in the constructors and asked by PageWebViewClient.handleEvent to answer bridge
	 * events.
	 */
	private ActionHandler jsHandler;

	public void lock() {
	}

	public void unlock() {
	}

	/**
	 * Both constructors build jsHandler, so it exists before any web view client can forward an
	 * event.
	 */
	public PersonalCenterPage(Context arg0) {
		super(arg0);
		initBridge();
	}

	public PersonalCenterPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBridge();
	}

	@Override
	public void onBackground() {
		if (webView != null) {
			webView.removeSoftInputListener();
		}
		// Only ever set true here; onForeground clears it once a temporary user has become a real
		// one.
		if (MiddlewareProxy.isUserInfoTemp()) {
			userInfoWasTemp = true;
		}
	}

	public int OnNotifyProcess(String arg0) {
		return 0;
	}

	@Override
	public boolean getBottomVisiable() {
		// The bottom bar is hidden only when parseRuntimeParam received an address.
		return !addressHanded;
	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		PageHeaderConfig pageHeaderConfig = new PageHeaderConfig();
		// The shared header is turned off because the page shows its own title bar,
		// titleNaviLayout, for pages that fail isHexinUrl.
		pageHeaderConfig.setShowTitle(false);
		return pageHeaderConfig;
	}

	@Override
	public void onActivity() {

	}

	@Override
	public void onComponentContainerBackground() {

	}

	@Override
	public void onComponentContainerForeground() {

	}

	@Override
	public void onComponentContainerRemove() {
	}

	@Override
	public void parseRuntimeParam(ActionArgs arg0) {
		if (arg0 != null) {
			Object payload = arg0.getPayload();
			// Only a String payload changes the address; any other payload leaves url as it was,
			// so the next foreground reuses it or falls back to the index.
			if (payload instanceof String) {
				url = (String) payload;
				needsReload = true;
				addressHanded = true;
			}
		}
	}

	@Override
	public void onForeground() {
		UiManager uiManager = MiddlewareProxy.getUiManager();
		if (uiManager != null) {
			uiManager.setCookieListener(this);
		}
		// A fresh web view client and chrome client are installed on every foreground, which also
		// resets the client's own urlIntent flags.
		initWebview();
		initURLConfigParam();
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			runtimeDataManager.setShowTips(true);
		}
		if (url == null) {
			// Handed no address (the Me tab's root), the page opens the centre the avatar opens (FirstPageNaviBar.gotoZone).
			url = MiddlewareProxy.getUserCenterUrl(MiddlewareProxy.isUserInfoTemp() || HexinApplication.getHxApplication().isPayforRelogin()
					? R.string.zone_url_index_nologin : R.string.zone_url_index);
		}
		// UserInfoManager.enabled forces one reload and is consumed here, just like needsReload.
		if (needsReload || UserInfoManager.enabled) {
			UserInfoManager.enabled = false;
			needsReload = false;
			// getUrlAndLoadIt may refresh the session cookie first. urlIntent is created before
			// loadCustomerUrl because that method uses it to rewrite addresses that pass
			// isHexinUrl.
			getUrlAndLoadIt();
			urlIntent = new HxURLIntent();
			loadCustomerUrl(url);
		} else if (userInfoWasTemp && !MiddlewareProxy.isUserInfoTemp()) {
			userInfoWasTemp = false;
			// 之前是临时用户，后来登录了，重新加载个人中心页面，展示真实用户的信息
			String indexUrl = MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index);
			updateUserAgent();
			/**
			 * 重新登陆有用户资料的话跳转主页页面
			 */
			url = indexUrl;
			setClearHistoryFlag(true);
			loadCustomerUrl(url);
		}

		if (webView != null) {
			// Re-registered each foreground, because onBackground and onRemove unregister it.
			webView.registerListenerForSoftInput(contentHeight);
		}
	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		webView = (Browser) findViewById(R.id.browser);

		titleNaviLayout = (RelativeLayout) findViewById(R.id.webview_title_navi);
		titleView = (TextView) findViewById(R.id.webview_title);
		titleView.setTag("0");

		rightButton = (Button) findViewById(R.id.navi_title_right_button);
		rightButton.setOnClickListener(this);

		// Assumes the context is an Activity; the height is read from the first child of the
		// content frame at this moment.
		ViewGroup contentView = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
		View contentRoot = contentView.getChildAt(0);
		if (contentRoot != null) {
			contentHeight = contentRoot.getHeight();
		}

	}

	@Override
	public void onRemove() {
		UiManager uiManager = MiddlewareProxy.getUiManager();
		if (uiManager != null) {
			// Detaching the listener stops cookieUpdated from reaching a removed page.
			uiManager.setCookieListener((CookieListener) null);
		}
		if (webView != null) {
			webView.removeSoftInputListener();
		}
	}

	@Override
	public boolean onMenuItemSelected(MenuItem arg0) {
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only the ACTION_DOWN of search, back and menu is diverted to onKeyDown; their ACTION_UP
		// and all other keys take the normal dispatch path.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UserBehaviorAnalysis userBehavior = MiddlewareProxy.getUserBehaviorInstance();
		if (userBehavior != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Records a behaviour action for each of the three keys before the key is handled.
				userBehavior.recordAction(1, "2054");
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				userBehavior.recordAction(2, "2054");
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				userBehavior.recordAction(0, "2054");
			}
		}
		// Back is always consumed here; menu and search fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void back() {
		String currentUrl = webView.getUrl();
		// Either index page counts as the root. On it the page closes even if web history still
		// has entries behind it.
		boolean isUserZoneIndexPage = currentUrl != null
				&& (currentUrl.indexOf(MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index)) >= 0
				|| currentUrl.indexOf(MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index_nologin)) >= 0);
		AppLog.logDebug(TAG, "back(),   webView.canGoBack()=" + webView.canGoBack() + ",url=" + currentUrl + ",isUserZoneIndexPage=" + isUserZoneIndexPage);
		if (webView.canGoBack() && !isUserZoneIndexPage) {
			// On the error page, the entry before it is the address that failed. With history [A,
			// B, error], size 3 is above 2, so goBackOrForward(-2) lands on A. With only [B,
			// error] the page closes instead.
			if (currentUrl.indexOf(ResourceUrlManager.getStringByIdStatic(R.string.webview_requesterror_url)) >= 0) {
				// skip both the error page and the page that failed to load
				WebBackForwardList list = webView.copyBackForwardList();
				if (list != null && list.getSize() > 2) {
					webView.goBackOrForward(-2);
				} else {
					close(false, null);
				}
			} else {
				webView.goBack();
			}
		} else {
			BehaviorTracker.recordBackNavigation(2);
			close(false, null);
		}
	}

	/**
	 * Bound to the looper of the thread that builds the page, so dialog and header work posted
	 * from web view callbacks runs there.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			final Activity activity = MiddlewareProxy.getCurrentActivity();
			switch (msg.what) {
			case MSG_PROGRESSDIALOG_SHOW:
				DialogInterface.OnCancelListener onCancelListener = null;
				// A new dialog is made only when none is showing; a cancel listener passed in
				// msg.obj is still attached to whichever dialog exists.
				if (progressDialog == null || !progressDialog.isShowing()) {
					if (msg.obj != null) {
						onCancelListener = (DialogInterface.OnCancelListener) msg.obj;
					}
					Bundle b = msg.getData();
					b = msg.getData();
					String text = BundleUtils.getStringOrNull(b, KEY_PROGRESS_DIALOG_BODY);
					// No dialog is created for a missing or finishing activity, so progressDialog
					// may stay null or keep an older dialog.
					if (activity != null && !activity.isFinishing()) {
						progressDialog = DialogFactory.createProgressDialog(activity, text);
						progressDialog.show();
					}
				}
				if (onCancelListener != null && progressDialog != null) {
					progressDialog.setOnCancelListener(onCancelListener);
				}
				break;
			case MSG_PROGRESSDIALOG_CANCEL:
				if (activity != null && !activity.isFinishing()) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.cancel();
				}
				break;
			case MSG_HIDE_HEADERBAR:
				if (titleNaviLayout.getVisibility() != View.GONE) {
					titleNaviLayout.setVisibility(View.GONE);
				}
				break;
			case MSG_SHOW_HEADERBAR:
				String title = getPageTitle();
				titleView.setText(title);
				if (titleNaviLayout.getVisibility() != View.VISIBLE) {
					titleNaviLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Refreshes only the title text and leaves the header's visibility unchanged.
			case 22:
				String title_ = getPageTitle();
				titleView.setText(title_);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the text before the first hyphen, then before "--", then before an en dash, trimming
	 * each time. "Orders - Account" becomes "Orders"; a null title is returned as null.
	 */
	private String getPageTitle() {
		String title = webView.getTitle();
		if (null != title && title.split("-").length >= 1) {
			title = title.split("-")[0].trim();
		}

		if (null != title && title.split("--").length >= 1) {
			title = title.split("--")[0].trim();
		}

		if (null != title && title.split("\u2013").length >= 1) { // 注意这里哟，非短横
			title = title.split("\u2013")[0].trim();
		}
		return title;
	}

	/**
	 * Clears immediately if there is history, and leaves the flag set so the page-start and
	 * page-finish callbacks clear again for the load that follows.
	 */
	private void setClearHistoryFlag(boolean flag) {
		this.clearHistoryOnFinish = flag;
		if (clearHistoryOnFinish && webView.canGoBack()) {
			webView.clearHistory();
		}
	}

	@Override
	public void onClick(View v) {
		// The right button hides the header and reloads the stored address as a fresh root.
		if (rightButton == v) {
			handler.obtainMessage(MSG_HIDE_HEADERBAR).sendToTarget();
			reloadPage();
		}
	}

	/**
	 * Posts rather than touching the dialog directly, so callers on any thread go through the
	 * handler.
	 */
	public void cancelProgressbar() {
		Message message = new Message();
		message.what = MSG_PROGRESSDIALOG_CANCEL;
		handler.sendMessage(message);
	}

	private void showProgressDialog(String message) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString(KEY_PROGRESS_DIALOG_BODY, message);
		msg.setData(b);
		msg.what = MSG_PROGRESSDIALOG_SHOW;
		handler.sendMessage(msg);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached; detaching clears the holder so it does not keep a
		// detached page as the login callback.
		LoginCallbackHolder.getInstance().setCallback(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LoginCallbackHolder.getInstance().setCallback(null);
	}

	public void loadCustomerUrl(String url) {
		if (url != null) {
			String urlfinal;
			// Addresses that pass isHexinUrl are rewritten by urlIntent.generateGphoneUrl; other
			// addresses load unchanged, and a null address loads nothing.
			if (isHexinUrl(url)) {
				urlfinal = urlIntent.generateGphoneUrl(url);
			} else {
				urlfinal = url;
			}
			WebViewUtils.loadUrl(urlfinal ,webView);
		}
	}

	protected void reloadPage() {
		cancelProgressbar();
		// Clears history so the reloaded address becomes the root of the back stack.
		setClearHistoryFlag(true);
		loadCustomerUrl(url);
	}

	/**
	 * Replaces JavaScript alert and confirm with app dialogs. Returning true tells WebView the
	 * page's dialog is handled here, and each handler resolves the JsResult from its buttons.
	 */
	class JsDialogChromeClient extends BridgeWebView.BridgeWebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			final Dialog dialog = DialogFactory.createPromptDialog(getContext(), getResources().getString(R.string.revise_notice),
					(CharSequence) message, getResources().getString(R.string.label_ok_key));
			dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result.confirm();
					dialog.dismiss();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					result.cancel();
					arg0.dismiss();
				}
			});
			// The alert cannot be dismissed by back or an outside touch, so its OK button is the
			// normal way to confirm it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			Activity ac = MiddlewareProxy.getCurrentActivity();
			// The dialog is shown only while the current activity is alive, and true is returned
			// either way.
			if (ac != null && !ac.isFinishing()) {
				if (dialog != null) {
					dialog.show();
				}
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			final Dialog dialog = DialogFactory.createWeituoConfirmDialog(getContext(), getResources().getString(R.string.revise_notice), message,
					getResources().getString(R.string.button_cancel), getResources().getString(R.string.label_ok_key));
			dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result.confirm();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result.cancel();
					dialog.dismiss();
				}
			});
			Activity ac = MiddlewareProxy.getCurrentActivity();
			if (ac != null && !ac.isFinishing()) {
				if (dialog != null) {
					dialog.show();
					// Any dismissal, including the one after a button, then calls result.cancel();
					// the button's own confirm or cancel has already run by then.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							result.cancel();
						}
					});
				}

			}
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			AppLog.logInfo(TAG, "WebBrowserChromeClient-->onProgressChanged()");
			// Hides the dialog early, once progress exceeds 10 (for example at 11), instead of
			// waiting for onPageFinished.
			if (!loadFinished && newProgress > 10) {
				cancelProgressbar();
			}
		}

	}

	public boolean isHexinUrl(String url) {
		if (url == null) {
			return false;
		}
		try {
			URL gUrl = new URL(url);
			String host = gUrl.getHost();
			// A host matches when it equals one of the three listed domains or ends in a dot
			// followed by one; otherwise only file: addresses pass. A malformed address or a null
			// one yields false.
			if (!isHostInDomain(host, "10jqka.com.cn") && !isHostInDomain(host, "300033.org") && !isHostInDomain(host, "hexin.cn")) {
				return "file".equalsIgnoreCase(gUrl.getProtocol());
			} else {
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean isHostInDomain(String host, String domain) {
		if (host == null || host.length() == 0) {
			return false;
		}
		// Lower-cased with a fixed locale so a device locale's case rules cannot change the
		// comparison. The "." prefix means "xD" does not match domain "D", but "x.D" does.
		String h = host.toLowerCase(Locale.US);
		return h.equals(domain) || h.endsWith("." + domain);
	}

	class PageWebViewClient extends BridgeWebView.BridgeWebViewClient implements HxURLIntent.HexinProtocolListener {

		/**
		 * This urlIntent is separate from the page's own field and holds the per-load flags that
		 * onPageFinished reads and clears.
		 */
		private HxURLIntent urlIntent;

		public PageWebViewClient() {
			super();
			urlIntent = new HxURLIntent();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The range -15 to -1 covers WebViewClient's ERROR_ constants. The failing address is
			// recorded before the error page loads, and back() later recognises that error page.
			if (errorCode >= -15 && errorCode <= -1) {
				AppLog.logError(TAG, "PersonalCenterPageBrowserClient-->onReceivedError()  --> errorCode=" + errorCode + "," + failingUrl);
				webView.setmDisconnectUrl(failingUrl);
				String errorUrl = ResourceUrlManager.getStringByIdStatic(R.string.webview_requesterror_url);
				webView.safeLoadUrl(errorUrl);
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onPageFinished(WebView view, String url) {
			AppLog.logDebug(TAG, "BrowserClient-->onPageFinished()  -->  url=" + url + ",isonPageFinishedClearHistory=" + clearHistoryOnFinish);
			super.onPageFinished(view, url);
			if (clearHistoryOnFinish) {
				setClearHistoryFlag(false);
				webView.clearHistory();
			}
			cancelProgressbar();
			// When the cookie page finishes, the stored address is loaded next as a fresh root, so
			// the cookie page never stays in history.
			if (url.equalsIgnoreCase(cookieUrl)) {
				setClearHistoryFlag(true);
				loadCustomerUrl(PersonalCenterPage.this.url);
			}

			// Each flag set by urlIntent triggers one JavaScript call with argument 1 after the
			// page loads, and the flag is then cleared so the call is not repeated.
			if (urlIntent.isSupportClientCount()) {
				webView.safeLoadUrl("javascript:" + urlIntent.getMethodName() + "(1)");
				urlIntent.setSupportClientCount(false);
			}

			if (urlIntent.isSupportAliPay()) {
				webView.safeLoadUrl("javascript:" + urlIntent.getApilayMethodName() + "(1)");
				urlIntent.setSupportAliPay(false);
			}

			// Pages passing isHexinUrl draw their own header, so the native bar is hidden; other
			// pages get the bar with their trimmed title.
			if (PersonalCenterPage.this.isHexinUrl(url)) {
				handler.obtainMessage(MSG_HIDE_HEADERBAR).sendToTarget();
			} else {
				handler.obtainMessage(MSG_SHOW_HEADERBAR).sendToTarget();
			}
			webView.countUrl(1, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap bm) {
			AppLog.logDebug(TAG, "BrowserClient-->onPageStarted()  --> url=" + url);
			super.onPageStarted(view, url, bm);
			webView.countUrl(0, url);
			if (clearHistoryOnFinish && webView.canGoBack()) {
				webView.clearHistory();
				setClearHistoryFlag(false);
			}
			// The waiting dialog appears only when the web view is on screen; loadFinished is set
			// false even if reading the string resource throws.
			if (view.isShown()) {
				try {
					String body = getResources().getString(R.string.waiting_dialog_notice);
					showProgressDialog(body);
					loadFinished = false;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				loadFinished = false;
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.logDebug(TAG, "BrowserClient-->shouldOverrideUrlLoading()  --> url=" + url);
			// Without a current activity, false lets the WebView load the address itself;
			// otherwise urlIntent decides and receives the page handler.
			Activity currentAct = MiddlewareProxy.getCurrentActivity();
			if (currentAct != null) {
				return urlIntent.urlLoading(view, url, this, currentAct, PersonalCenterPage.this.handler, true);
			}
			return false;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			AppLog.logDebug(TAG, "BrowserClient-->onLoadResource()  --> url=" + url);
			urlIntent.loadResource(view, getContext(), url, this);
		}

		@Override
		public boolean handleEvent(String event, String[] params, Context context) {
			// Bridge events go to jsHandler; with none, false reports the event as unhandled.
			if (jsHandler != null) {
				return jsHandler.handleAction(event, params, context);
			}
			return false;
		}

	}

	private void initBridge() {
		jsHandler = new PassportActionHandler(this, getContext());
	}

	public void initWebview() {
		if (webView != null) {
			final WebSettings settings = webView.getSettings();
			WebViewUtils.configureSettings(settings);
			settings.setSupportZoom(false);

			// When currentNetworkType returns 0, cached content is used even if stale; any other
			// value uses the default cache policy.
			if (HexinUtils.currentNetworkType(getContext()) == 0) {
				settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			} else {
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			}

			// Text is scaled to 110 percent where setTextZoom exists and falls back to NORMAL text
			// size on older API levels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				settings.setTextZoom(110);
			} else {
				settings.setTextSize(WebSettings.TextSize.NORMAL);
			}

			PageWebViewClient webViewClient = new PageWebViewClient();
			webView.setWebViewClient(webViewClient);

			JsDialogChromeClient chromeClient = new JsDialogChromeClient();
			webView.setWebChromeClient(chromeClient);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setBackStackClearListener(new Browser.onBackStackClearListener() {

				@Override
				public void onBackStackClear() {
					close(false, null);
				}
			});

		}
	}

	// 全局配置属性:
	public void initURLConfigParam() {
		HardwareConfigManager hqConfigManager = MiddlewareProxy.getHangqingConfigManager();
		// The version is the applet version with its suffix appended; the StringBuffer only
		// concatenates the two.
		APPVER = new StringBuffer().append(HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix).toString();

		FOR = hqConfigManager.getConfigProperty("for");
		QSID = hqConfigManager.getConfigProperty("qsid");
	}

	public void getUrlAndLoadIt() {
		// Loads nothing itself. An empty address returns at once, and only the logged-in index
		// address, compared case-insensitively, goes on to the cookie check.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String customerUrl = url;

		String indexUrl = MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index);

		if (indexUrl != null && indexUrl.equalsIgnoreCase(customerUrl)) {
			RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
			if (dataManager != null) {

				String default_zone_cookie = dataManager.getDefaultTab();
				String urlcookie = HexinUtils.generatorUrlCookie();
				cookieUrl = urlcookie;
				AppLog.logDebug(TAG, "getUrlAndLoadIt()  -->  currentUrlcookie:" + urlcookie);
				AppLog.logDebug(TAG, "getUrlAndLoadIt()  -->  urlcookie:" + default_zone_cookie);
				// cookieUrl is stored before the comparison, and the session cookie is refreshed
				// only when the generated cookie address differs from getDefaultTab().
				if (urlcookie != null && !urlcookie.equalsIgnoreCase(default_zone_cookie)) {
					clearUserCookie();
				}
			}
		}

	}

	private void clearUserCookie() {
		AppNetOperationManager.getInstance().refreshSessionCookie();
	}

	@Override
	public void cookieUpdated(boolean needLogin, String cookieUrl) {
		cancelProgressbar();
		final boolean isTemp = MiddlewareProxy.isUserInfoTemp();
		// Acts only when a login is needed for a non-temporary user; a temporary user just loses
		// the progress dialog.
		if (needLogin && !isTemp) {

			AppLog.logDebug(TAG, "cookieUpdated()   cookieUrl=" + cookieUrl + ",currentUrlcookie=" + this.cookieUrl);
			Activity currentAct = MiddlewareProxy.getCurrentActivity();
			if (currentAct != null && !currentAct.isFinishing()) {
				// A repeated report for the same cookie address is ignored, so one cookie change
				// causes one reload.
				if (TextUtils.equals(this.cookieUrl, cookieUrl)) {
					return;
				}
				setClearHistoryFlag(true);
				this.cookieUrl = cookieUrl;
				webView.reload();
			}
		}
	}

	@Override
	public void closeWindow() {
		cancelProgressbar();
		String url = webView.getUrl();
		String indexUrl = MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index);
		// Already on the index, nothing happens; any other page is replaced by the index as a
		// fresh root.
		if (url.indexOf(indexUrl) >= 0) {
		} else {
			setClearHistoryFlag(true);
			loadCustomerUrl(indexUrl);
		}

	}

	@Override
	public void close(boolean goBackflag, String str) {
		BehaviorTracker.handleDefaultTransition();
		// With goBackflag set, the login screen opens unless it is already the top activity;
		// without it, the page is finished. The two branches never both run.
		if (goBackflag && !(HexinUtils.getTopActivityName().equals(".LoginAndRegisterActivity"))) {
			Activity currentAct = MiddlewareProxy.getCurrentActivity();
			if (currentAct != null) {
				gotoLogin(currentAct, str, false);
			}
		}

		if (!goBackflag) {
			finishPersonalCenter();
		}
	}

	public void finishPersonalCenter() {
		MiddlewareProxy.executorAction(new StockAction(1, 2790));
	}

	@Override
	public void gotoNoLogin() {
		String new_url = MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index_nologin);
		// Reloads only when the address actually changes, refreshing the user agent first so the
		// request carries the rebuilt string.
		if (!TextUtils.equals(new_url, url)) {
			this.url = new_url;
			setClearHistoryFlag(true);
			updateUserAgent();
			loadCustomerUrl(new_url);
		}
	}

	@Override
	public void gotoLogin(Activity qsUi, String loginTip, boolean isSkipGphoneLogin) {
		Intent intent = new Intent(qsUi, LoginAndRegisterActivity.class);
		intent.putExtra("animation", false);
		intent.putExtra("relogin_notice", loginTip);
		intent.putExtra("is_change_user", isSkipGphoneLogin);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// The registry returns the request code that routes this activity result to the listener
		// below.
		int requestCode = RequestCodeRegistry.INSTANCE.registerResultCallback(new ActivityResultListener2() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
				// A null result changes nothing. On success the logged-in index loads; on failure
				// that is not a user change, the no-login index loads unless it is already the
				// address.
				if (data != null) {
					boolean isauth = IntentUtils.getBooleanExtra(data, "is_auth_success", false);
					boolean isLoginoFChange = IntentUtils.getBooleanExtra(data, "is_change_user", false);
					AppLog.logInfo(TAG, " auth=" + isauth);
					String indexUrl = MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index);
					String nologin = MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index_nologin);
					updateUserAgent();
					if (isauth) {
						if (indexUrl != null) {
							url = indexUrl;
							setClearHistoryFlag(true);
							loadCustomerUrl(url);
						}
					} else if (!isLoginoFChange && !TextUtils.equals(nologin, url)) {
						url = nologin;
						setClearHistoryFlag(true);
						loadCustomerUrl(url);
					}
				}
			}
		});
		qsUi.startActivityForResult(intent, requestCode);
	}

	private void updateUserAgent() {
		if (webView != null) {
			WebSettings s = webView.getSettings();
			if (s != null) {
				// Setting null restores the default user agent, so the app suffix is appended to
				// the default once. A default "X" becomes "X <app>" on every call, never "X <app>
				// <app>".
				s.setUserAgentString(null);
				String custom_UA = s.getUserAgentString() + " " + HexinUtils.getHexinUA(getContext());
				s.setUserAgentString(custom_UA);
			}

		}
	}

}
