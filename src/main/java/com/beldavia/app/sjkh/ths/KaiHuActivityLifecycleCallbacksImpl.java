/*
 * Tracks how far an account-opening session has got and turns the query string of the flow's start
 * URL into the shared KhQiBaoUtils.sendInfo text. KhMainActivity and FiveKaHuMainActivity each
 * register their own instance, so the step counter belongs to that instance. It counts resumes of
 * every activity in the app from registration on. Only onActivityResumed does any work: it raises
 * the step for main, camera and video screens, and for the two flow activities it reparses the URL
 * so sendInfo carries the step reached so far.
 */
package com.beldavia.app.sjkh.ths;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.beldavia.app.cfmmckh.activity.BeldaviaMainActivity;
import com.beldavia.app.sjkh.SjkhMainActivity;
import com.beldavia.app.sjkh.ui.CameraActivity;
import com.beldavia.app.sjkh.ui.CameraMainActivity;
import com.beldavia.picture.activity.CardCameraActivity;
import com.beldavia.video.sjkh.VideoActivity;

import java.util.HashMap;
import java.util.Map;

public class KaiHuActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
    private static final int OPEN_ACCOUNT_START = 1;
    private static final int OPEN_ACCOUNT_CAMERA = 2;
    private static final int OPEN_ACCOUNT_VIDEO = 3;

    private static final String PARAM_KEY_MOBILE = "mobile";
    private static final String PARAM_KEY_CHANNEL = "channel";
    private static final String PARAM_KEY_REGISTERWAY = "registerWay";
    private static final String PARAM_KEY_BROKERID = "brokerId";
    private static final String PARAM_KEY_ACCOUNT = "username";
    private static final String PARAM_KEY_SDK_VERSION = "sdkVersion";

    /**
     * Starts at 0 and only rises once a tracked screen resumes, because each branch below
     * overwrites it only when the current value is not higher; resuming a main screen after the
     * video screen keeps 3.
     */
    private int mCurrentSetp = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Returns null when the URL has no "?" or nothing follows it, otherwise a map of its pairs.
     * Values are not URL-decoded, a later duplicate key replaces an earlier one, and a pair is
     * kept only when splitting on "=" yields exactly two parts. Example: "h?x=1&&y=2&z&w=a=b"
     * gives {x=1, y=2}; "a=" would also be dropped, because split discards the trailing empty
     * part.
     */
    public static Map<String, String> getParamsInfoFromUrl(String url) {

        int startPos = url.indexOf("?");
        if (startPos > -1) {
            url = url.substring(startPos + 1);
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            Map<String, String> result = new HashMap<>();
            String[] params = url.split("&");
            for (String param : params) {
                if (TextUtils.isEmpty(param)) {
                    continue;
                }
                String[] keyValuePair = param.split("=");
                if (keyValuePair.length == 2) {
                    result.put(keyValuePair[0], keyValuePair[1]);
                }
            }
            return result;
        } else {
            return null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // FiveKaHuMainActivity extends BeldaviaMainActivity, so it matches this branch on two
        // counts; the specific checks below decide which URL is read.
        if (activity instanceof SjkhMainActivity || activity instanceof KhMainActivity
                || activity instanceof BeldaviaMainActivity || activity instanceof FiveKaHuMainActivity) {
            if (mCurrentSetp <= OPEN_ACCOUNT_START) {
                mCurrentSetp = OPEN_ACCOUNT_START;
            }

            if (activity instanceof KhMainActivity) {
                WebView webView = ((KhMainActivity) activity).getWebView();
                if (webView != null) {
                    // The WebView's current page URL is used, so the parsed values follow whatever
                    // page is showing at this resume; a null URL only clears sendInfo.
                    String url = webView.getUrl();
                    parseUrlAndSaveSendInfo(url);
                }
            }
            if(activity instanceof FiveKaHuMainActivity) {
                String beldaviaUrl = ((FiveKaHuMainActivity) activity).getBeldaviaUrl();
                if (!TextUtils.isEmpty(beldaviaUrl)) {
                    parseUrlAndSaveSendInfo(beldaviaUrl);
                }
            }

        } else if (activity instanceof CameraActivity || activity instanceof CameraMainActivity
                || activity instanceof CardCameraActivity || activity instanceof com.beldavia.picture.activity.CameraActivity) {
            if (mCurrentSetp <= OPEN_ACCOUNT_CAMERA) {
                mCurrentSetp = OPEN_ACCOUNT_CAMERA;
            }
        } else if (activity instanceof VideoActivity) {
            if (mCurrentSetp <= OPEN_ACCOUNT_VIDEO) {
                mCurrentSetp = OPEN_ACCOUNT_VIDEO;
            }
        }
    }

    private void parseUrlAndSaveSendInfo(String url) {
        // The shared text is reset first, so a URL with no "channel" anywhere, or with no query
        // pairs, leaves it as an empty string.
        KhQiBaoUtils.sendInfo = "";
        if (!TextUtils.isEmpty(url) && url.contains(PARAM_KEY_CHANNEL)) {
            Map<String, String> paramsMap = getParamsInfoFromUrl(url);
            if (paramsMap != null && paramsMap.size() > 0) {
                StringBuffer sendInfo = new StringBuffer();
                String account = paramsMap.get(PARAM_KEY_ACCOUNT);
                String phone = paramsMap.get(PARAM_KEY_MOBILE);
                String channel = paramsMap.get(PARAM_KEY_CHANNEL);
                String version = paramsMap.get(PARAM_KEY_SDK_VERSION);
                String registerWay = paramsMap.get(PARAM_KEY_REGISTERWAY);
                String brokerId = paramsMap.get(PARAM_KEY_BROKERID);

                if (TextUtils.isEmpty(account)) {
                    account = "";
                }
                sendInfo.append("account=").append(account);
                if (TextUtils.isEmpty(phone)) {
                    phone = "";
                }
                sendInfo.append("&mobile=").append(phone);
                if (TextUtils.isEmpty(channel)) {
                    channel = "";
                }
                // Everything from the first "$" is cut off, so "web01$abc" is sent as "web01".
                if (channel.contains("$")) {
                    int index = channel.indexOf("$");
                    channel = channel.substring(0, index);
                }
                sendInfo.append("&channel=").append(channel);
                // Unlike the three fields above, a missing sdkVersion, registerWay or brokerId is
                // appended as the text "null", for example
                // "account=&mobile=139&channel=web01&sdkVersion=null&registerWay=null&brokerId=B1&step=1".
                sendInfo.append("&sdkVersion=").append(version);
                sendInfo.append("&registerWay=").append(registerWay);
                sendInfo.append("&brokerId=").append(brokerId);

                sendInfo.append("&").append("step=").append(mCurrentSetp);
                KhQiBaoUtils.sendInfo = sendInfo.toString();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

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
