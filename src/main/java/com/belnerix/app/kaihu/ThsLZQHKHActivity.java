/*
 * Extends the account-opening activity to track how far the user got and to keep return parameters
 * when it leaves. It registers for app-wide lifecycle callbacks in onCreate. onActivityResumed
 * raises step as the opening page (1), the document upload page (2) or the video page (3) comes to
 * the front. When an LZQHKHActivity pauses, onActivityPaused rebuilds KaihuState.returnParams from
 * the query of the current WebView URL. The WebView captured in configureWebView is read there and
 * torn down in onDestroy, which also clears the shared state and the AnyChat callbacks.
 */
package com.belnerix.app.kaihu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.belnerix.app.kaihu.ui.CameraMainActivity;
import com.belnerix.app.kaihu.ui.VideoActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.KaihuState;

public class ThsLZQHKHActivity extends LZQHKHActivity implements Application.ActivityLifecycleCallbacks {

	/**
	 * Step only rises: each branch writes only if the current value is not already past it. So
	 * resuming the opening page after the video page keeps 3.
	 */
	private int step = 0;
	private WebView webView;
	
	@Override
	public void configureWebView(final WebView wv) {
		super.configureWebView(wv);
		// Kept so that onActivityPaused can read the current URL and onDestroy can destroy the
		// view.
		webView = wv;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		if (isFinishing()) {
            return;
        }
        // isDestroyed exists only from API 17, so that check is gated on the SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // instance is set to null in onDestroy, so launches that come after teardown are dropped.
        if (instance == null) {
            return;
        }
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // This matches the registration in onCreate; otherwise the Application would keep calling
        // into this destroyed activity.
        getApplication().unregisterActivityLifecycleCallbacks(this);
        KaihuState.returnParams = null;
        instance = null;
        if (webView != null) {
            // The bridge is detached and all of the parent's views are removed before destroy(),
            // so the WebView is out of the view tree when it is released.
            webView.removeJavascriptInterface("jtoJHandle");
            ViewParent parent = webView.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ViewGroup webViewParent = (ViewGroup) parent;
                webViewParent.removeAllViews();
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
        // The AnyChat singleton's listeners and helper contexts are set to null, so it holds no
        // reference to this activity.
        AnyChatCoreSDK anyChatCoreSDK = AnyChatCoreSDK.getInstance(this);
        anyChatCoreSDK.SetBaseEvent(null);
        anyChatCoreSDK.SetTextMessageEvent(null);
        anyChatCoreSDK.SetTransDataEvent(null);

        AnyChatCoreSDK.mCameraHelper.SetContext(null);
        AnyChatCoreSDK.mAudioHelper.SetContext(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApplication().registerActivityLifecycleCallbacks(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// This activity is itself an LZQHKHActivity, so its own resume counts as step 1.
		if (activity instanceof LZQHKHActivity) {
			// 开户页面恢复
			if (step <= 1) {
				step = 1;
			}
		} else if (activity instanceof CameraMainActivity) {
			// 证件上传页面恢复
			if (step <= 2) {
				step = 2;
			}
		} else if (activity instanceof VideoActivity) {
			// 视频见证页面恢复
			if (step <= 2) {
				step = 3;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (activity instanceof LZQHKHActivity) {
			// This relies on configureWebView having run before the first pause of an
			// LZQHKHActivity.
			String url = webView.getUrl();
			if (url == null) {
				url = "";
			}
			// 开户页面暂停，保存回跳参数
			KaihuState.returnParams = "";
			// The value is reset to empty first, so a URL without "_chnl_", or with no usable
			// query, leaves "" rather than the previous value.
			int index = url.indexOf("_chnl_");
			if (index != -1) {
				Map<String, String> map = parseCookies(url);
				if (map != null && !map.isEmpty()) {
					StringBuffer sb = new StringBuffer();
					String mobileno = map.get("mobileno");
					if (TextUtils.isEmpty(mobileno)) {
						mobileno = "";
					}
					sb.append("mobile=").append(mobileno);
					String channel = map.get("_chnl_");
					if (TextUtils.isEmpty(channel)) {
						channel = "";
					}
					// The channel is cut at the first "$". For example
					// "...?mobileno=138&_chnl_=ab$9&sdkflag=1" at step 2 gives
					// "mobile=138&channel=ab&sdkflag=1&step=2".
					int index1 = channel.indexOf("$");
					if (index1 != -1) {
						channel = channel.substring(0, index1);
					}
					sb.append("&channel=").append(channel);
					String sdkflag = map.get("sdkflag");
					sb.append("&sdkflag=").append(sdkflag == null ? "" : sdkflag);

					sb.append("&step=").append(step);

					KaihuState.returnParams = sb.toString();
				}
			}
		}
	}
	
	/**
	 * Returns null when there is no "?" or nothing follows it. Otherwise it splits on "&" and
	 * keeps only pieces that split into exactly two parts on "=". So "a=b=c" and "a=" are dropped,
	 * a later duplicate key wins, and a "#" fragment stays in the last value.
	 */
	public static Map<String, String> parseCookies(String url) {
		int index0 = url.indexOf("?");
		if (index0 > -1) {
			url = url.substring(index0 + 1);
			if (!TextUtils.isEmpty(url)) {
				Map<String, String> map = new HashMap<String, String>();
				String[] data = url.split("&");
				for (String str : data) {
					if (TextUtils.isEmpty(str)) {
                        continue;
                    }
					String[] ck = str.split("=");
					if (ck.length == 2) map.put(ck[0], ck[1]);                    
				}
				return map;
			}
		}
		
		return null;
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

}
