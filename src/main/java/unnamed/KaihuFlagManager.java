/*
 * Looks up a qsid for the current user from the check_is_kaihu URL, keeps it in SharedPrefs, and
 * tells one registered listener on the UI thread when a value is stored. loadFlag notifies first
 * with what is stored and requests only when the stored qsid is empty. requestKaihuFlag runs on
 * ThreadPool, puts an AES-encrypted user id in the URL and parses the JSON reply. saveQsid records
 * in isFlagChanged whether the value differs from the stored one; that stays true until
 * resetFlagChanged.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent: Manages the logic for 'Kaihu' (Account Opening) status and flags.
 * It requests the account opening status from the server (check_is_kaihu) and caches the QSID.
 */
public class KaihuFlagManager {

    /**
     * These are the JSON keys and errorcode values read from the reply: errorcode "0" selects a
     * qsid from the result array, and "-1" stores an empty one.
     */
    public final String qsidKey = "qsid";
    public final String resultKey = "result";
    public final String errorCodeKey = "errorcode";
    public final String successCode = "0";
    public final String failCode = "-1";

    private boolean isFlagChanged;

    /**
     * Created on the first getInstance call. The public constructor still allows separate
     * instances, which share the SharedPrefs entry but not the listener or isFlagChanged.
     */
    private static KaihuFlagManager mInstance;

    private KaihuFlagListener kaihuFlagListener;

    public KaihuFlagManager() {
    }

    public static KaihuFlagManager getInstance() {
        if (mInstance == null) {
            mInstance = new KaihuFlagManager();
        }
        return mInstance;
    }

    public void setListener(KaihuFlagListener listener) {
        this.kaihuFlagListener = listener;
    }

    public void requestKaihuFlag() {
        // With temporary user info no request is made, so no callback follows.
        if (MiddlewareProxy.isUserInfoTemp()) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug("KaihuFlagManager", "userId: " + MiddlewareProxy.getUserId());
                BaseCipher cipher = CipherFactory.createCipher("AES");
                // The URL format string from the check_is_kaihu resource gets two values in order:
                // the encrypted user id, then the cipher's flag.
                String aesResult = BaseCipher.encryptUrl(MiddlewareProxy.getUserId(), cipher);
                String url = String.format(
                        ResourceUrlManager.getStringByIdStatic(R.string.check_is_kaihu),
                        aesResult, cipher.getFlag());
                AppLog.logInfo("KaihuFlagManager", "url: " + url);
                AppLog.logInfo("KaihuFlagManager", "aesResult: " + aesResult);
                String kaihuflag = HexinUtils.requestJsonString(url);
                AppLog.logInfo("KaihuFlagManager", "kaihuflag: " + kaihuflag);
                // An empty reply, a JSON error, or any errorcode other than "0" or "-1" leaves the
                // stored qsid and the listener untouched.
                if (!TextUtils.isEmpty(kaihuflag)) {
                    try {
                        JSONObject jsonObject = new JSONObject(kaihuflag);

                        String errorStatus = jsonObject.optString(errorCodeKey);

                        if (TextUtils.equals(errorStatus, successCode)) {
                            JSONArray jsonArray = jsonObject.optJSONArray(resultKey);
                            if(jsonArray != null && jsonArray.length() > 0) {
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject result = (JSONObject) jsonArray.get(i);
                                    if(result != null) {
                                        String qsid = result.optString(qsidKey);
                                        // The first entry whose qsid differs from the company id
                                        // of WeituoYYBInfo.monifuturesInfo is saved, and the
                                        // method returns; if every entry matches, nothing is saved
                                        // or notified. optString gives "" for a missing qsid key,
                                        // and that is saved like any other value.
                                        if(!TextUtils.equals(qsid, WeituoYYBInfo.monifuturesInfo.getCompanyId())) {
                                            saveQsid(qsid);
                                            notifyListener();
                                            return;
                                        }
                                    }
                                }
                            }
                        } else if (TextUtils.equals(errorStatus, failCode)) {
                            saveQsid("");
                            notifyListener();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void notifyListener() {
        if(kaihuFlagListener != null) {
            // The listener is checked again inside the posted Runnable because it can be replaced
            // or cleared before the UI thread runs it; the field is read at run time, not
            // captured.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (kaihuFlagListener != null) {
                        kaihuFlagListener.onKaihuFlagLoadFinished();
                    }
                }
            });
        }
    }

    public boolean isFlagChanged() {
        return isFlagChanged;
    }


    public void resetFlagChanged() {
        isFlagChanged = false;
    }

    public void loadFlag() {
        String saveQsid = SharedPrefs.getString("sp_name_kaihu_flag", "sp_key_kaihu_flag_temp", "");
        // The listener is told at once, and can be told a second time after a request made for an
        // empty stored qsid.
        notifyListener();
        if(TextUtils.isEmpty(saveQsid)) {
            requestKaihuFlag();
        }
    }

    public void saveQsid(String qsid) {
        saveTempQsid(qsid);
        // saveTempQsid compares against the old value before overwriting it; the start event is
        // logged only for a non-empty qsid.
        sendStartEvent(qsid);
    }

    private void sendStartEvent(String qsid) {
        if(!TextUtils.isEmpty(qsid)) {
            BehaviorTracker.logRecordFlag("start." + qsid, null, false);
        }
    }

    private void saveTempQsid(String qsid) {
        String tempQsid = SharedPrefs.getString("sp_name_kaihu_flag", "sp_key_kaihu_flag_temp", "");
        // Saving the same qsid again, or "" over an empty stored value, leaves isFlagChanged as it
        // was.
        if(!TextUtils.equals(tempQsid, qsid)) {
            isFlagChanged = true;
        }
        SharedPrefs.putString("sp_name_kaihu_flag", "sp_key_kaihu_flag_temp", qsid);
    }

    public String getSavedQsid() {
        return SharedPrefs.getString("sp_name_kaihu_flag", "sp_key_kaihu_flag_temp", "");
    }

    public interface KaihuFlagListener {
        /**
         * 监听请求完成
         */
        void onKaihuFlagLoadFinished();
    }

}
