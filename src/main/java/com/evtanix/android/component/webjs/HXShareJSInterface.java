/*
 * Passes a web page's share request, given as JSON, to the native share flow, and shows a share
 * popup when a share model comes back. Both onEventAction overloads call handlerEvent: the
 * three-argument one with param, the four-argument one with its last argument. handlerEvent
 * ignores a null view or blank text. It shows a network-unavailable toast when the network type is
 * 0, and otherwise hands ShareManager the parsed JSON and the view. The popup is built inside
 * ThreadUtils.runOnUiThread, so it appears on the UI thread whichever thread runs the callback.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShareActionHandler;
import unnamed.ShareManager;
import unnamed.SharePopWindowFactory;
import unnamed.ToastUtils;
import unnamed.ThreadUtils;

public class HXShareJSInterface extends PrinterJavaScriptInterface
{
    public HXShareJSInterface()
    {
        super();
    }
    
    @Override
    public void onEventAction(WebView view, String callbackId, String param)
    {
        super.onEventAction(view, callbackId, param);
        handlerEvent(view,param);
    }
    
    @Override
    public void onEventAction(WebView view, String callbackId, String param, String sdCard)
    {
        super.onEventAction(view, callbackId, param, sdCard);
        // In this overload the share JSON arrives in the fourth argument, named sdCard, not in
        // param.
        handlerEvent(view,sdCard);
    }
    
    /**
     * 调用原生分享，参数为json格式字符串
     * 
     * @param str
     */
    private void handlerEvent(final WebView webView, final String str)
    {
        if (webView != null && str != null && !"".equals(str.trim()))
        {
            int currentNetworkType = HexinUtils.currentNetworkType(webView.getContext());
            // Network type 0 stops the share and shows a toast instead.
            if (currentNetworkType == 0)
            {
                ToastUtils
                        .showWithContextDurationGravity(
                                webView.getContext(),
                                HexinApplication.getHxApplication().getString(
                                        R.string.network_not_avaliable), 4000, 4);
            }
            else
            {
                try
                {
                    // Invalid JSON throws in the JSONObject constructor before ShareManager is
                    // reached, and nothing is shared.
                    ShareManager.getInstance(webView.getContext()).shareFromJson(new JSONObject(str), webView,
                            new ShareActionHandler.ShareCallback()
                    {
                        @Override
                        public void onShare(final ShareHXDataModel shareHXDataModel)
                        {
                            // A null model shows no popup.
                            if (shareHXDataModel != null)
                            {
                                ThreadUtils.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        SharePopWindowFactory.createWebSharePopWindow(shareHXDataModel,
                                                webView.getContext()).show();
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
    }
}
