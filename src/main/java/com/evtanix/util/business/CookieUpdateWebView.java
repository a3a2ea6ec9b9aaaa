package com.evtanix.util.business;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.plat.android.Hexin;

import unnamed.CookieManager2;

/**
 * A WebView off screen that loads the cookie URL, so the server's Set-Cookie headers land in the
 * WebView cookie store; CookieManager2 then takes the cookies from there.
 */
public class CookieUpdateWebView extends WebView {

    public CookieUpdateWebView(Hexin hexin) {
        super(hexin);
    }

    /**
     * Loads url; when the page has finished, the cookies are recorded as valid and the view is
     * destroyed.
     */
    public void loadCookieUrl(final String url, String sessionId, String savedSessionId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                CookieManager2.updateCookie(true, url);
                destroy();
            }
        });
        loadUrl(url);
    }

    /**
     * True when the cookie store already holds cookies for url.
     */
    public static boolean currentCookieIsValid(Hexin hexin, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !TextUtils.isEmpty(CookieManager.getInstance().getCookie(url));
    }

    /**
     * True when the session id has changed since the cookies were set.
     */
    public static boolean checkSessionId(String sessionId, String savedSessionId) {
        return !TextUtils.equals(sessionId, savedSessionId);
    }
}
