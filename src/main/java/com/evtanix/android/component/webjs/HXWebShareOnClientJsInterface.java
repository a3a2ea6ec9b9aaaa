/*
 * Lets a web page turn the share button on the right side of the title bar on or off, and runs the
 * share when that button is tapped. handlerEvent stores the incoming JSON in message and reads
 * "isCanShare". On the UI thread, a value of 0 removes the right view and clears the Browser's
 * click handler, while 1 sets this object as the handler; both refresh the title bar. onClick
 * reuses the stored message as the share JSON and shows a popup with this object as its listener.
 * onShare then reports a known platform back to the page. onInterfaceRemoved clears message and
 * the click handler.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.ShareActionHandler;
import unnamed.SharePopWindow;
import unnamed.ShareManager;
import unnamed.SharePopWindowFactory;
import unnamed.UiManager;
import unnamed.ToastUtils;
import unnamed.ThreadUtils;

/**
 * 前端通知客户端是否开启分享，客户端据此设置标题栏右侧的分享按钮
 *
 */
public class HXWebShareOnClientJsInterface extends PrinterJavaScriptInterface implements SharePopWindow.ShareListener,
        View.OnClickListener
{
    /**
     * 是否可以分享（0关闭分享，1开启分享）
     */
    private static final String ISCANSHARE = "isCanShare";
    
    private static final int SHARE_CLOSE = 0, SHARE_OPEN = 1;
    
    /**
     * The last text received from the page, read by onClick as the share JSON.
     */
    private String message;
    
    public HXWebShareOnClientJsInterface()
    {
        super();
    }
    
    @Override
    public void onEventAction(WebView view, String callbackId, String param)
    {
        super.onEventAction(view, callbackId, param);
        handlerEvent(view, param);
    }
    
    @Override
    public void onEventAction(WebView view, String callbackId, String param, String sdCard)
    {
        super.onEventAction(view, callbackId, param, sdCard);
        // In this overload the JSON arrives in the fourth argument.
        handlerEvent(view, sdCard);
    }
    
    /**
     * 根据isCanShare开启或关闭标题栏右侧的分享按钮
     * 
     * @param str
     */
    
    private void handlerEvent(final WebView webView, String str)
    {
        // Stored before any check, so even an empty or unparsable message replaces the previous
        // one.
        message = str;
        if (!TextUtils.isEmpty(str))
        {
            final int shareState = parseJson(str);
            // -1 comes only from a parse failure. A missing key gives 0, so {} removes the button,
            // and values other than 0 or 1 change nothing inside run.
            if (shareState == -1)
            {
                return;
            }
            else
            {
                ThreadUtils.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        UiManager uiManager = MiddlewareProxy.getUiManager();
                        // The close branch removes the title bar's right view even when the view
                        // is not a Browser; the open branch acts only on a Browser.
                        if (shareState == SHARE_CLOSE && uiManager != null && uiManager.getTitleBar() != null)
                        {
                            uiManager.getTitleBar().removeRight();
                            if (webView instanceof Browser)
                            {
                                ((Browser) webView).setTitleRightViewOnClick(null);
                                ((Browser) webView).toRefreshTitleBar();
                            }
                        }
                        else if (shareState == SHARE_OPEN && uiManager != null && uiManager.getTitleBar() != null)
                        {
                            if (webView instanceof Browser)
                            {
                                ((Browser) webView).setTitleRightViewOnClick(HXWebShareOnClientJsInterface.this);
                                ((Browser) webView).toRefreshTitleBar();
                            }
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public void onInterfaceRemoved()
    {
        // Clearing message makes a later onClick return early; the Browser's handler is dropped
        // before the superclass runs.
        message = null;
        WebView webView = getWebView();
        if (webView instanceof Browser)
        {
            Browser browser = (Browser) webView;
            browser.setTitleRightViewOnClick(null);
            browser.toRefreshTitleBar();
        }
        super.onInterfaceRemoved();
    }
    
    /**
     * Uses optInt, so a missing or non-numeric value gives 0 and a numeric string such as "1"
     * gives 1; only a JSON parse failure returns -1.
     */
    private int parseJson(String str)
    {
        int isCanShare = -1;
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            isCanShare = jsonObject.optInt(ISCANSHARE);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return isCanShare;
    }

    @Override
    public void onClick(View v)
    {
        WebView webView = getWebView();
        // Without a stored message nothing is shared.
        if (webView == null || TextUtils.isEmpty(message))
        {
            return;
        }
        int currentNetworkType = HexinUtils.currentNetworkType(webView.getContext());
        if (currentNetworkType == 0)
        {
            ToastUtils.showWithContextDurationGravity(webView.getContext(), HexinApplication.getHxApplication()
                    .getString(R.string.network_not_avaliable), 4000, 4);
        }
        else
        {
            try
            {
                ShareManager.getInstance(webView.getContext()).shareFromJson(new JSONObject(message), webView,
                        new ShareActionHandler.ShareCallback()
                        {
                    @Override
                    public void onShare(final ShareHXDataModel shareHXDataModel)
                    {
                        if (shareHXDataModel != null)
                        {
                            // Records the share with code 1 and the model's channel before the
                            // popup is posted to the UI thread.
                            BehaviorTracker.logStockAction(1, shareHXDataModel
                                    .getChannel(), null, false);
                            ThreadUtils.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SharePopWindowFactory.createWebSharePopWindowWithListener(shareHXDataModel,
                                            webView.getContext(), HXWebShareOnClientJsInterface.this).show();
                                }
                            });
                        }
                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps "wechat", "circle", "weibo" and "qq" to 0 through 3, and notifies the page through
     * TaskNativeNotifyWeb only for those four; any other name leaves -1 and is ignored.
     */
    @Override
    public void onShare(String platform)
    {
        WebView webView = getWebView();
        if (webView == null)
        {
            return;
        }
        int notifyData = -1;
        switch (platform)
        {
        case "wechat":
            notifyData = 0;
            break;
        case "circle":
            notifyData = 1;
            break;
        case "weibo":
            notifyData = 2;
            break;
        case "qq":
            notifyData = 3;
            break;
        default:
            break;
        }
        switch (notifyData)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            TaskNativeNotifyWeb.INSTANCE.commentShare((Browser) webView,platform);
            break;
        default:
            break;
        }
    }
}
