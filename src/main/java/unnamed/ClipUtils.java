/*
 * Reads and writes plain-text clipboard content and takes out the text between the first and last
 * ￥ sign. ClipCheckTask, held as the shared sClipTask, is posted on an activity's decor view and
 * runs later. It takes the intent extra "clipContent", or else the clipboard. It then turns that
 * text into URL actions in one of three ways: from Base643-decoded JSON, from a cached mapping of
 * the ￥ text, or through requestResult with a listener. Opening actions stores them as jump data
 * and clears the clipboard. When no actions are found, the clip user source is set to "noSource"
 * if none is stored yet.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ClipUtils {
    /**
     * A single shared instance; each scheduleClipCheck call overwrites its pendingClipContent.
     */
    public static ClipCheckTask sClipTask = new ClipCheckTask();

    /**
     * 校验口令，支持ios标记的剪切板内容。
     */
    @NotNull
    public static String getClipContent(Intent intent) {
        if (intent == null) {
            return "";
        }
        // Returns only the text between the ￥ signs of the extra, or "" when there is none.
        String clipboardText = IntentUtils.getStringExtra(intent, "clipContent");
        return extractBetweenYen(clipboardText);
    }

    @NotNull
    private static String extractBetweenYen(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        int startIndex = text.indexOf("￥");
        String newText = "";
        int endIndex = text.lastIndexOf("￥");
        // startIndex is incremented only when the first check passes, because && short-circuits;
        // it then points just past the first sign.
        if (startIndex > -1 && endIndex > ++startIndex) {
            newText = text.substring(startIndex, endIndex);
        }
        return newText;
    }

    public static boolean copyToClipboard(Context context, String text) {
        // Returns false only for a null context or text or a missing clipboard service. An empty
        // string is accepted, which is how openUrlsFromClip clears the clipboard.
        if (context == null || text == null) return false;

        final ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("Hexin", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            return true;
        }
        return false;
    }

    /**
     * Returns the text of the first clip item only, or null when there is no context, clipboard,
     * clip or text.
     */
    public static String getClipboardText(Context context) {
        if (context == null) return null;

        final ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return null;

        // Gets the primary clip
        final ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            // Gets the first item from the clipboard data
            final ClipData.Item item = clip.getItemAt(0);
            if (item != null && item.getText() != null) {
                // Gets the clipboard as text.
                return String.valueOf(item.getText());
            }
        }

        return null;
    }


    public static class ClipCheckTask extends AsyncJsonRequester implements Runnable {
        /**
         * Extra text captured by scheduleClipCheck; when it is empty, run falls back to the system
         * clipboard.
         */
        private String pendingClipContent = "";

        /**
         * Captures the extra, then debounces: a pending run on this decor view is removed before a
         * new one is posted 400 ms later, so repeated calls lead to a single run.
         */
        public void scheduleClipCheck(Activity activity) {
            Intent intent = activity.getIntent();
            if (intent == null) return;
            pendingClipContent = IntentUtils.getStringExtra(intent, "clipContent");
            // 注意，此处要清除掉intent里的变量，避免这个intent转交给其他Activity处理时，被此处使用到。
            intent.removeExtra("clipContent");

            activity.getWindow().getDecorView().removeCallbacks(this);
            activity.getWindow().getDecorView().postDelayed(this, 400);
        }


        @Override
        public void run() {
            String clipContent = pendingClipContent;
            if (TextUtils.isEmpty(clipContent)) {
                clipContent = ClipUtils.getClipboardText(HexinApplication.getHxApplication());
            }
            AppLog.logVerbose("ClipUtils", "clipContent = " + clipContent);
            // Nothing to check: "noSource" is recorded only when no clip user source is stored, so
            // an existing value is kept.
            if (TextUtils.isEmpty(clipContent)) {
                if (TextUtils.isEmpty(SpFunctionConfig.INSTANCE.getClipUserSource())) {
                    SpFunctionConfig.INSTANCE.setClipUserSource("noSource");
                }
                return;
            }

            HexinApplication application = HexinApplication.getHxApplication();

            String clipPass = ClipUtils.extractBetweenYen(clipContent);

            // With no ￥ text, the content is tried as Base643-decoded JSON whose "clipBoard" field
            // holds the actions. A decode or parse failure is only logged, and the source is still
            // marked.
            if (TextUtils.isEmpty(clipPass)) {
                // 剪切板内容可能是base64编码的JSON
                try {
                    String clipContent00 = new String(Base643.decode(clipContent, 0));
                    JSONObject jsonObject = new JSONObject(clipContent00);
                    openUrlsFromClip(application, jsonObject.optString("clipBoard"));

                } catch (Exception e) {
                    CommonKt.logException(e);
                }
                if (TextUtils.isEmpty(SpFunctionConfig.INSTANCE.getClipUserSource())) {
                    SpFunctionConfig.INSTANCE.setClipUserSource("noSource");
                }
                return;
            }

            // 判断本地是否有缓存
            String urls = clipPass;
            // A mapping cached by the listener below for the same ￥ text skips the request.
            String tmpUrls = SpFunctionConfig.INSTANCE.getClipProperty().get(urls);
            if (!TextUtils.isEmpty(tmpUrls)) {
                openUrlsFromClip(application, tmpUrls);
                return;
            }


            // Handles the string delivered to the listener. It strips the app scheme, caches the
            // URLs under clipPass, opens them, and returns true.
            final Function1 updateListener = new Function1() {

                @Override
                public Object invoke(Object o) {
                    return handleInput((String) o);
                }

                public Boolean handleInput(String input) {
                    // 获取urls以及客户端scheme
                    String urls = input;
                    String customScheme = application.getResources().getString(R.string.APP_SCHEME);
                    // For example, "<scheme>://client.html?action=x" becomes
                    // "client.html?action=x"; input without that prefix is kept as is.
                    if (input.startsWith(customScheme + "://")) {
                        urls = input.replace(customScheme + "://", "");
                    }
                    // 缓存口令对应的urls
                    SpFunctionConfig.INSTANCE.getClipProperty().putValueByKey(clipPass, urls);
                    openUrlsFromClip(application, urls);
                    // "noSource" is stored only if either "client.html?action=save" or "comeFrom="
                    // is missing from the URLs and no source is stored yet.
                    if (!urls.contains("client.html?action=save") || !urls.contains("comeFrom=")) {
                        if (TextUtils.isEmpty(SpFunctionConfig.INSTANCE.getClipUserSource())) {
                            SpFunctionConfig.INSTANCE.setClipUserSource("noSource");
                        }
                    }
                    return true;
                }
            };
            // The ￥ text is inserted into the clip_password string and passed with the listener to
            // requestResult.
            String tradePasswordHint = String.format(ResourceUrlManager.getInstance().getStringById(R.string.clip_password), clipPass);
            requestResult(tradePasswordHint, updateListener);
        }

        private boolean openUrlsFromClip(HexinApplication application, String clipTxt) {
            SpFunctionConfig.INSTANCE.setClientJumpData(clipTxt);
            // The jump data is stored even when clipTxt is empty. Actions open only when the
            // clipboard can be cleared, which also means a later run will not read the same
            // content again.
            if (!TextUtils.isEmpty(clipTxt) && copyToClipboard(application, "")) {
                // Splits on the literal "$action". "client.html?action=a$action=b" yields
                // "client.html?action=a" and "=b", and the second is rebuilt as
                // "client.html?action=b". Empty pieces are skipped, and each action is passed to
                // HxURLIntent.urlLoading with the current activity.
                String[] taskUrls = clipTxt.split("\\$action");

                for (String action : taskUrls) {
                    if (TextUtils.isEmpty(action)) continue;
                    if (!action.startsWith("client.html?")) {
                        action = "client.html?action" + action;
                    }
                    new HxURLIntent().urlLoading(null, action, null, MiddlewareProxy.getCurrentActivity(), null, true, " ");

                }

                return true;
            }
            return false;
        }

    }
}
