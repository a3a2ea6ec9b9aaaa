/*
 * Builds a full-screen WebView, preferring a class loaded by name through the context's class
 * loader and falling back to a plain WebView if that class cannot be loaded or constructed. It
 * enables JavaScript, DOM storage, file access and a 5 MB app cache. It then attaches a
 * KhWebViewClient for navigation and error handling, and turns JavaScript alerts into toasts.
 */
package com.beldavia.app.cfmmckh.web;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.beldavia.common.utils.CacheUtil;

import java.lang.reflect.Constructor;

public class WebViewFactory {
    private static final String KHWEBVIEW = "com.beldavia.app.sjkh.ths.KhWebView";

    public static WebView createWebView(final Context context) {
        WebView webView;
        Log.e("alert", "activitye:" + context);
        // Use the custom KhWebView when it is available, otherwise fall back to a plain WebView.
        try {
            // The class needs a constructor taking only a Context; any reflection failure,
            // including a wrong type in the cast, lands in the catch.
            Class clz2 = context.getClassLoader().loadClass(KHWEBVIEW);
            Constructor con2 = clz2.getDeclaredConstructor(new Class[]{Context.class});
            webView = (WebView) con2.newInstance(new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
            webView = new WebView(context);
        }
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // 5242880 bytes is 5 × 1024 × 1024, that is 5 MB.
        settings.setAppCacheMaxSize(5242880);
        settings.setAppCachePath(CacheUtil.getAppCacheDir(context));
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true lets the renderer's bound priority be waived while the app is not
            // visible.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
        webView.setWebViewClient(new KhWebViewClient(context));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                // The message becomes a long toast and is confirmed at once, so the page's alert
                // call returns without showing a dialog.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });
        return webView;
    }
}
