/*
 * Keeps the user's source id in local preferences and keeps it in step with the server.
 * requestUserSource queries the server on a pool thread when nothing usable is stored; a success
 * saves the id, logs a start event, marks the user as updated and calls the listener. When a real
 * id is already stored it instead calls updateUserSource, which sends it to the server once per
 * user and records that a send succeeded. The stored marker noSource makes the next call query
 * again.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSourceManager {
    public final String sidKey = "qsid";
    public final String resultKey = "result";
    public final String errorCodeKey = "errorcode";
    public final String successCode = "0";
    public final String noSourceCode = "-1";

    private static UserSourceManager instance;

    /**
     * A single listener; setting a new one replaces the old, and it is called on the pool thread
     * that finished the query.
     */
    private UserSourceListener listener;

    public static UserSourceManager getInstance() {
        if (instance == null) {
            instance = new UserSourceManager();
        }
        return instance;
    }

    /**
     * 获取sp中的用户渠道id
     */
    public String getSourceFromSp() {
        return SpFunctionConfig.INSTANCE.getClipUserSource();
    }

    public void setListener(UserSourceListener listener) {
        this.listener = listener;
    }

    /**
     * When a query is needed but needGetSourceFromServer is false, the queued task does nothing
     * and nothing is saved.
     */
    public void requestUserSource(boolean needGetSourceFromServer) {
        if (needsSourceQuery()) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Returns without any request while MiddlewareProxy reports temporary user
                    // info.
                    if (MiddlewareProxy.isUserInfoTemp()) {
                        return;
                    }
                    if (needGetSourceFromServer) {
                        // The user id is encrypted with an AES cipher and the cipher's flag is
                        // sent alongside it in the query URL.
                        BaseCipher cipher = CipherFactory.createCipher("AES");
                        String aesResult = BaseCipher.encryptUrl(MiddlewareProxy.getUserId(), cipher);

                        //通过链接获取到渠道id
                        String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.user_source_query_url), aesResult, cipher.getFlag());
                        AppLog.logInfo("UserSourceManager", "url: " + url);
                        AppLog.logInfo("UserSourceManager", "aesResult: " + aesResult);
                        String result = HexinUtils.requestJsonString(url);
                        AppLog.logInfo("UserSourceManager", "result: " + result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                //接口请求成功
                                if (TextUtils.equals(jsonObject.optString(errorCodeKey), successCode)) {
                                    JSONObject data = jsonObject.optJSONObject(resultKey);
                                    if (data != null) {
                                        // A missing qsid gives an empty string, which is stored;
                                        // the start event is skipped and, since empty counts as
                                        // unset, the next call queries again.
                                        String source = data.optString(sidKey);
                                        saveSource(source);
                                        // Marking the user here means updateUserSource will not
                                        // send this id back to the server.
                                        SpFunctionConfig.INSTANCE.getUserSourceUpdated().putValueByKey(MiddlewareProxy.getUserId(), true);
                                        notifyUpdate();

                                    }

                                } else if (TextUtils.equals(jsonObject.optString(errorCodeKey), noSourceCode)) {
                                    //服务端里面没有存储渠道，给个标记，让下次再去请求，否则算是获取到有效数据了，不会再去请求服务端
                                    saveSourceToSp("noSource");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            // Reached only when a real id, neither empty nor noSource, is stored.
            updateUserSource(SpFunctionConfig.INSTANCE.getClipUserSource());
        }
    }

    public void saveSource(String source) {
        saveSourceToSp(source);
        reportStart(source);
    }

    public void notifyUpdate() {
        if (listener != null) {
            listener.userSourceUpdate();
        }
    }

    private void saveSourceToSp(String source) {
        SpFunctionConfig.INSTANCE.setClipUserSource(source);
    }

    private void reportStart(String source) {
        if (!TextUtils.isEmpty(source)) {
            // The event name is the id prefixed with start., for example start.abc for id abc.
            BehaviorTracker.logRecordFlag("start." + source, null, false);
        }
    }

    /**
     * 服务端没有渠道来源，但是有记录渠道，传递给服务端
     */
    public void updateUserSource(final String source) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (MiddlewareProxy.isUserInfoTemp()) {
                    return;
                }
                String userId = MiddlewareProxy.getUserId();
                // The flag is kept per user id, so switching users allows one send for the new
                // user.
                boolean hasUpdateSource = SpFunctionConfig.INSTANCE.getUserSourceUpdated().get(userId);
                //请求成功过就不再请求了
                if (hasUpdateSource) {
                    return;
                }
                // The format takes the user id and then the source.
                String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.user_source_update_url), userId, source);
                AppLog.logInfo("UserSourceManager", "url: " + url);
                String result = HexinUtils.requestJsonString(url);
                AppLog.logInfo("UserSourceManager", "result: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        //接口请求成功
                        if (TextUtils.equals(jsonObject.optString(errorCodeKey), successCode)) {
                            //请求成功给一个标记
                            SpFunctionConfig.INSTANCE.getUserSourceUpdated().putValueByKey(MiddlewareProxy.getUserId(), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean needsSourceQuery() {
        String source = SpFunctionConfig.INSTANCE.getClipUserSource();
        if (!TextUtils.isEmpty(source)) {
            // Empty or noSource means a query is needed; any other stored value means the stored
            // id is used.
            return TextUtils.equals(source, "noSource");
        }
        return true;
    }
}
