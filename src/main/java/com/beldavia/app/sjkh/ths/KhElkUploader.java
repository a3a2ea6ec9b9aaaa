/*
 * Builds JSON records for two account-opening stages and passes them to the inherited
 * uploadBussinessLog along with the session id kept in KhQiBaoUtils. Building a web-entrance
 * record first generates a new id, so processing records sent afterwards share that id. A
 * processing record sent before any entrance uses whatever id is already stored. The shared
 * instance uses the same "openAccount" and "breakPoint" labels that KhQiBaoUtils passes to
 * LogManager.
 */
package com.beldavia.app.sjkh.ths;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.CryptoUtils;
import unnamed.ElkUploader;
import unnamed.GsonUtil;
import unnamed.KhLogInfo;

/**
 * 开户用户行为日志上传工具类
 */

public class KhElkUploader extends ElkUploader {
    private static final String KEY_KH_STAGE = "khStage";

    private static final String KEY_KH_WEBPAGE = "khWebPage";

    private static final String KEY_KH_BROKERID = "brokerId";

    private static final String KEY_KH_CHANNEL = "channel";

    private static final String KEY_KH_IDENTICAL_NO = "khInfo1";
    private static final String KEY_KH_PHONE = "khInfo2";
    private static final String KEY_KH_DEVICE_JSON = "khDeviceJson";
    private static final String KEY_KH_FIRST_URL = "khFirstUrl";

    private static final String STAGE_WEB_ENTRANCE = "webEntrance";

    private static final String STAGE_PROCESSING = "processing";


    /**
     * single instance of {@link KhElkUploader}
     */
    static class KhElkUploaderHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation ensures the instance is created once even when calls run concurrently.
         */
        private static final KhElkUploader INSTANCE = new KhElkUploader("openAccount", "breakPoint");

        private KhElkUploaderHolder() {
        }
    }

    public static KhElkUploader getInstance() {
        return KhElkUploaderHolder.INSTANCE;
    }

    public KhElkUploader(final String bussinessType, final String logType) {
        super(bussinessType, logType);
    }

    public void uploadKhWebEntranceLog(String brokerId, String channel, String webPage) {
        // The builder regenerates the id before it returns, so the id has changed even when the
        // builder returns null.
        JSONObject jsonObject = createKhWebEntranceJsonObject(brokerId, channel, webPage);
        if (jsonObject != null) {
            uploadBussinessLog(jsonObject, KhQiBaoUtils.getKhElkLogId());
        }
    }

    public void uploadKhProcessingLog(KhLogInfo logInfo) {
        JSONObject jsonObject = createKhProcessingJsonObject(logInfo);
        if (jsonObject != null) {
            uploadBussinessLog(jsonObject, KhQiBaoUtils.getKhElkLogId());
        }
    }


    /**
     * 创建开户过程中日志json格式串
     */
    private static JSONObject createKhProcessingJsonObject(KhLogInfo logInfo) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_KH_STAGE, STAGE_PROCESSING);

            // Android's JSONObject.put removes the key when the value is null, so a missing first
            // URL simply leaves khFirstUrl out.
            jsonObject.put(KEY_KH_FIRST_URL, logInfo.getFirstUrl());

            String identicalNo = logInfo.getIdentity();
            if (!TextUtils.isEmpty(identicalNo) && identicalNo.length() >= 12) {
                // Keeps the first 6 characters and everything from index 12; an 18-character
                // number keeps 6 + 6 characters around XXXXXX. Needs at least 12 characters. A
                // shorter value is left out of the log.
                identicalNo = identicalNo.substring(0, 6)
                        + "XXXXXX"
                        + identicalNo.substring(12);
                // Only the masked form is encrypted and stored; the plain number is never put into
                // the object.
                identicalNo = CryptoUtils.encrypt(identicalNo);
                jsonObject.put(KEY_KH_IDENTICAL_NO, identicalNo);
            }
            String phone = logInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                // Keeps the first 3 characters and everything from index 7, so "13812345678"
                // becomes "138XXXX5678". The value needs at least 7 characters; a shorter one
                // throws StringIndexOutOfBoundsException, which the JSONException handler below
                // does not catch.
                phone = phone.substring(0, 3) + "XXXX" + phone.substring(7);
                phone = CryptoUtils.encrypt(phone);
                jsonObject.put(KEY_KH_PHONE, phone);
            }

            // The device object is stored as a JSON string value, not as a nested object.
            String deviceJson = GsonUtil.toJson(logInfo.getDevice());
            jsonObject.put(KEY_KH_DEVICE_JSON, deviceJson);


        } catch (JSONException e) {
            // On failure the error is logged and null is returned, and the upload methods then
            // skip the record.
            AppLog.logThrowable(e);
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * 生成行为日志json格式串
     */
    private static JSONObject createKhWebEntranceJsonObject(String brokerId, String channel, String webPage) {
        KhQiBaoUtils.generateKhElkLogId();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_KH_STAGE, STAGE_WEB_ENTRANCE);
            jsonObject.put(KEY_KH_BROKERID, brokerId);
            jsonObject.put(KEY_KH_CHANNEL, channel);
            jsonObject.put(KEY_KH_WEBPAGE, webPage);
        } catch (JSONException e) {
            AppLog.logThrowable(e);
            jsonObject = null;
        }
        return jsonObject;
    }

}
