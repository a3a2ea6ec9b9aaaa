/*
 * Handles loading events for a WebView. Failed main-frame loads go to a bundled error page, and
 * TLS errors are checked against a pinned SHA-256 certificate fingerprint. The first finished load
 * after a reset is reported to a shared handler. The pageLoaded flag ties these together:
 * navigation overrides and error paths reset it, and onPageFinished acts only while it is false
 * and then sets it true.
 */
package com.beldavia.app.cfmmckh.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.beldavia.common.handle.MyHandle;
import com.beldavia.common.utils.WriteLogFile;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class KhWebViewClient extends WebViewClient {

    /**
     * When true, the next history update clears the WebView's back/forward list and resets this
     * flag, so the clearing happens at most once per setting.
     */
    private boolean clearHistoryPending;
    private Context context;
    private String errorPageUrl = "file:///android_asset/error_index.html";
    /**
     * Reset by overrides and errors; onPageFinished acts only while it is false, then sets it
     * true.
     */
    private boolean pageLoaded = false;

    public KhWebViewClient(Context context) {
        this.context = context;
        pageLoaded = false;
        clearHistoryPending = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String str) {
        pageLoaded = false;
        Log.e("chromium", "超链接拦截:" + str + "\n    UrlLoading:" + view.getUrl());
        // Below API 26 the URL is loaded into the same view by hand and true stops WebView from
        // handling it; from API 26 false lets WebView load it itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            view.loadUrl(str);
            return true;
        }
        return false;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (clearHistoryPending) {
            Log.e("chromium", "清缓存:" + url + "    isReload:" + isReload);
            view.clearHistory();
            clearHistoryPending = false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Log.e("chromium", "超链接拦截:UrlLoading:" + webView.getUrl());
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        Log.e("chromium", "旧版加载错误");
        WriteLogFile.witeLog("网络异常，页面加载错误");
        // Loading the asset is asynchronous, so resetting pageLoaded afterward still lets the
        // error page's onPageFinished run the finish handling.
        webView.loadUrl(this.errorPageUrl);
        this.pageLoaded = false;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        WriteLogFile.witeLog("网络异常，页面加载错误");
        this.pageLoaded = false;
        // Request details exist only from API 23; earlier versions always show the error page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // -6 is WebViewClient.ERROR_CONNECT, so a connection failure also shows a short toast.
            if (webResourceError.getErrorCode() == -6) {
                Toast.makeText(this.context, "网络连接异常！", Toast.LENGTH_SHORT).show();
            }
            // Only main-frame failures replace the page, so a failed subresource leaves the
            // current page showing.
            if (webResourceRequest.isForMainFrame()) {
                webView.loadUrl(this.errorPageUrl);
            }
        } else {
            webView.loadUrl(this.errorPageUrl);
        }
    }

    // Compares the certificate's SHA-256 fingerprint with the pinned server certificate.
    private boolean isTrustedCertificate(SslCertificate sslCertificate) {
        // A certificate saved without this key gives null here, and the check then returns false.
        byte[] certBytes = SslCertificate.saveState(sslCertificate).getByteArray("x509-certificate");
        byte[] pinnedCertSha256 = new byte[]{35, 76, 110, -121, -68, -104, -12, 84, 39, 119, -55, 101, 95, -8, -90, 9, 36, -108, 5, -57, 76, -98, -19, -73, 91, -37, 18, 64, 32, -41, 0, 109};
        if (certBytes != null) {
            try {
                // The certificate is parsed as X.509 and re-encoded before hashing, so the
                // fingerprint covers its DER encoding; any parse or digest failure counts as a
                // mismatch.
                return Arrays.equals(MessageDigest.getInstance("SHA-256").digest(((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certBytes))).getEncoded()), pinnedCertSha256);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        this.pageLoaded = false;
        // These are SslError.SSL_DATE_INVALID, SSL_EXPIRED, SSL_INVALID and SSL_UNTRUSTED; any
        // other primary error, such as a host mismatch, cancels the load without asking.
        if (sslError.getPrimaryError() == 4 || sslError.getPrimaryError() == 1 || sslError.getPrimaryError() == 5 || sslError.getPrimaryError() == 3) {
            if (isTrustedCertificate(sslError.getCertificate())) {
                sslErrorHandler.proceed();
                return;
            }
            // The handler stays unanswered while the dialog is open; continuing proceeds with the
            // load, and exiting kills the whole app process.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage("服务器证书错误或已过期，请联系开户机构确认，是否忽略此问题继续开户（建议咨询开户机构意见）？");
            builder.setTitle("警告");
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    sslErrorHandler.proceed();
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            builder.create().show();
        } else {
            sslErrorHandler.cancel();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        Log.d("chromium", "onPageFinished ----------" + webView.getUrl());
        // Runs once per reset: posts message -101 to the shared handler and clears history so
        // earlier pages are dropped from the back stack.
        if (!this.pageLoaded) {
            MyHandle.getMyHandle().sendEmptyMessage(-101);
            this.pageLoaded = true;
            webView.clearHistory();
        }
    }

    @Override
    public void onLoadResource(WebView webView, String str) {
        super.onLoadResource(webView, str);
        Log.d("lp", "onLoadResource ----------" + webView.getUrl() + "\ntitle:" + webView.getTitle());
    }
}
