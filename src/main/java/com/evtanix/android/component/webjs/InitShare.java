/*
 * Passes a page's share request to the nearest AdBannerHost view and hides the comment bar when
 * the interface is removed. processMessage parses the JSON message and copies showFlag, extraFlag,
 * actionKey, buryingPoint and the raw message into a Bundle, then hands the Bundle to
 * displayBanner. pickShareBannerDisplay finds the host by climbing from the WebView through its
 * ancestors and their children. getShowCommentListener climbs the ancestors looking for a
 * ShowCommentListener.
 */
package com.evtanix.android.component.webjs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.view.comment.CommentBarContainer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdBannerHost;
import unnamed.AppLog;

public class InitShare extends PrinterJavaScriptInterface {
    /**
     * Keys read from the message and reused as the Bundle keys, so the receiver reads the same
     * names.
     */
    public static final String SHOW_FLAG = "showFlag";
    public static final String EXTRA_FLAG = "extraFlag";
    public static final String ACTION_KEY = "actionKey";
    public static final String BURYING_POINT = "buryingPoint";
    public static final String SHARE_MESSAGE = "shareMessage";
    private static final String TAG = "InitShare";

    @Override
    public void onEventAction(WebView webView, String callbackId, String handlerName, String message) {
        super.onEventAction(webView, callbackId, handlerName, message);
        processMessage(webView, message);
    }


    @Override
    public void onEventAction(WebView webView, String callbackId, String message) {
        super.onEventAction(webView, callbackId, message);
        processMessage(webView, message);
    }

    @Override
    public void onInterfaceRemoved() {
        // With no WebView there is no view tree to search, and super.onInterfaceRemoved is skipped
        // as well.
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        CommentBarContainer.ShowCommentListener showCommentListener = getShowCommentListener(parent);
        if (showCommentListener != null) {
            showCommentListener.showComment(false);
        }
        super.onInterfaceRemoved();
    }

    private void processMessage(WebView webView, String message) {

        AppLog.logInfo(TAG, "message: " + (message != null ? message : "null"));
        if (webView == null || message == null) {
            return;
        }
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(message);
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
        // A message that is not a JSON object is logged and dropped.
        if (jsonobj == null) {
            return;
        }
        AdBannerHost host = pickShareBannerDisplay(webView);
        Bundle bundle = new Bundle();
        // showFlag defaults to 3 when missing, extraFlag to 0 and the two strings to empty.
        int showFlag = jsonobj.optInt(SHOW_FLAG, 3);

        int extraFlag = jsonobj.optInt(EXTRA_FLAG);
        String actionKey = jsonobj.optString(ACTION_KEY);
        String buryingPoint = jsonobj.optString(BURYING_POINT);
        bundle.putInt(SHOW_FLAG, showFlag);
        bundle.putInt(EXTRA_FLAG, extraFlag);
        bundle.putString(ACTION_KEY, actionKey);
        bundle.putString(BURYING_POINT, buryingPoint);
        // The whole original message goes along too, so the host can read keys not copied above.
        bundle.putString(SHARE_MESSAGE, message);

        // When no host is found, the bundle is built and then discarded.
        if (host != null) {
            host.displayBanner(bundle);
        }
    }

    /**
     * Checks the view itself first, then climbs from its parent upward and, at each ancestor,
     * checks the ancestor before its direct children. Example: a WebView inside a FrameLayout
     * whose sibling is a host gives that sibling. The climb stops at the first parent that is not
     * a ViewGroup, such as the view root, and then returns null.
     */
    private static AdBannerHost pickShareBannerDisplay(View view) {
        AdBannerHost result = null;
        if (view == null) {
            return result;
        }
        if (view instanceof AdBannerHost) {
            result = (AdBannerHost) view;
            return result;
        }

        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            if (parent instanceof AdBannerHost) {
                result = (AdBannerHost) parent;
                break;
            } else {
                ViewGroup group = (ViewGroup) parent;
                int count = group.getChildCount();
                // The children scanned include the branch just climbed from, which was already
                // checked.
                for (int i = 0; i < count; i++) {
                    View v = group.getChildAt(i);
                    if (v instanceof AdBannerHost) {
                        result = (AdBannerHost) v;
                        return result;
                    }
                }
            }

            parent = parent.getParent();
        }

        return result;
    }

    /**
     * Returns the nearest ancestor that implements ShowCommentListener, or null once the climb
     * reaches a parent that is not a ViewGroup.
     */
    private CommentBarContainer.ShowCommentListener getShowCommentListener(ViewParent parent) {
        while (parent instanceof ViewGroup) {
            if (parent instanceof CommentBarContainer.ShowCommentListener) {
                return (CommentBarContainer.ShowCommentListener) parent;
            } else {
                parent = parent.getParent();
                getShowCommentListener(parent);
            }
        }
        return null;
    }
}
