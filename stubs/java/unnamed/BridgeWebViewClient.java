/* Stand-in for the LZQH account-opening SDK's web view client (not served): a loaded page shows the opening page. */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnerix.app.kaihu.LZQHKHActivity;

public class BridgeWebViewClient extends WebViewClient {
    private final LZQHKHActivity activity;

    public BridgeWebViewClient(LZQHKHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.onPageLoaded();
    }
}
