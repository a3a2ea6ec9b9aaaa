package start;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for web pages: Robolectric's WebView has no engine, so this one loads the URL a
 * view was last told to load from its server and reports to the view's own clients as an engine
 * would (page started, progress, the page's title, page finished; or the error when the server does
 * not answer), and runs what a page's script sends through the object the app put on window
 * (a bridge message to window.android.onActionEvent).
 */
public final class WebEngine {

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    private WebEngine() {
    }

    /** Loads the view's last loaded URL; returns the page's text, or null when it failed. */
    public static String load(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        String url = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        client.onPageStarted(view, url, null);
        String page;
        try {
            page = fetch(url);
        } catch (IOException e) {
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
            return null;
        }
        if (chrome != null) {
            chrome.onProgressChanged(view, 50);
            Matcher m = TITLE.matcher(page);
            if (m.find()) {
                chrome.onReceivedTitle(view, m.group(1).trim());
            }
            chrome.onProgressChanged(view, 100);
        }
        shadow.pushEntryToHistory(url);
        client.onPageFinished(view, url);
        return page;
    }

    /** The user follows a link on the page: the app may take it, else the page at url loads. */
    public static void follow(WebView view, String url) {
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
        if (url.equals(shadowOf(view).getLastLoadedUrl())) {
            load(view);
        }
    }

    /** A page's script calls window.<name>.<method>(message). */
    public static void call(WebView view, String name, String method, String message) throws Exception {
        Object target = shadowOf(view).getJavascriptInterface(name);
        Method m = target.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(target, message);
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            for (int i = 1; c.getHeaderFieldKey(i) != null; i++) { // the cookies, kept as the web view keeps them
                if (c.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                    android.webkit.CookieManager.getInstance().setCookie(url, c.getHeaderField(i));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
