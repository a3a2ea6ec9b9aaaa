/*
 * Hooks video control messages from a Browser page into playback. It registers this interface with
 * MediaPlaybackManager when no video control is set yet. Then it hands the callback name and
 * itself to the Browser's handleActionFromWeb. Other WebView types are ignored.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import unnamed.MediaPlaybackManager;

public class PLVideoControlJSInterface extends PrinterJavaScriptInterface {

    @Override
    public void onEventAction(WebView webView, String type, String msg, String callbackname) {
        super.onEventAction(webView, type, msg, callbackname);
        if (webView instanceof Browser) {
            // Only the first registered instance is kept; later instances leave it in place.
            if (MediaPlaybackManager.getInstance().getVideoControl() == null) {
                MediaPlaybackManager.getInstance().setVideoControl(this);
            }
            final Browser browser = (Browser) webView;
            browser.handleActionFromWeb(callbackname, this);
        }
    }
}
