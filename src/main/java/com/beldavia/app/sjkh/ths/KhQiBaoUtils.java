/*
 * Starts an account-opening session. launch stores the broker id and channel and asks the broker
 * configuration service which flow applies. It then starts KhMainActivity or FiveKaHuMainActivity
 * and records an sdkEntrance log. The class also holds state shared across the flow: sendInfo,
 * which the lifecycle callbacks write and FiveKaHuMainActivity clears on destroy, and the log id
 * that KhElkUploader generates and reads.
 */
package com.beldavia.app.sjkh.ths;

import android.content.Context;
import android.content.Intent;

import com.beldavia.app.cfmmckh.common.HttpCallback;
import com.beldavia.app.cfmmckh.common.ManagerUtil;
import com.beldavia.common.handle.CertHandle;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogManager;

public class KhQiBaoUtils {
    public static String sendInfo;
    private static String khElkLogId;
    public static String sBrokerId;
    public static String sChannel;
    private static final String BELDAVIA_URL_QUERY_ADDRESS = "https://app5bus.example";
    private static final String BELDAVIA_URL_QUERY_ADDRESS_FOR_DEBUG = "https://apptest5bus.example";
    private static final String DEF_BELDAVIA_URL_FOR_FIFTH = "https://app5.example";
    private static final String KH_FIFTH = "5";
    private static final String KH_FOURTH = "4";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_BELDAVIA_URL = "beldaviaUrl";
    private static final String KEY_URL = "url";
    /**
     * When set before launch, the test query host is used instead of the production one.
     */
    public static boolean debug_test = false;

    /**  电子化开户 SDK操作日志上传相关 */

    /**
     * 开户上传日志的业务类型
     */
    public static final String BUSSINESS_TYPE_KH = "openAccount";

    /**
     * 开户各阶段信息路径
     */
    private static final String KEY_KH_STAGE = "khStage";

    /**
     * 业务日志分支： 开户中断日志
     */
    public static final String LOG_TYPE_BREAKPOINT = "breakPoint";

    private static final String KEY_KH_BROKERID = "brokerId";

    private static final String KEY_KH_CHANNEL = "channel";

    private static final String KEY_KH_PERIOD = "khPeriod";


    /**
     * 各阶段标识
     *
     */
    private static final String STAGE_SDK_ENTRANCE = "sdkEntrance";



    private KhQiBaoUtils() {
    }

    public static void launch(final Context context, final String brokerId,
                              final String channel, final String mobile) {
        sBrokerId = brokerId;
        sChannel = channel;

        // The address is a non-blank constant, so the callback always runs on an OkHttp worker
        // thread, and the flow activity is started from that thread.
        String wsdl = debug_test ? BELDAVIA_URL_QUERY_ADDRESS_FOR_DEBUG : BELDAVIA_URL_QUERY_ADDRESS;
        ManagerUtil.getBeldaviaUrl(wsdl, brokerId, new HttpCallback(){
            @Override
            public void fail(String msg) {
                // Every failure, whether a network error, a non-200 status or an unparsable body,
                // falls back to the fifth flow with the default URL.
                goFifthKh(context, brokerId, channel, DEF_BELDAVIA_URL_FOR_FIFTH);
            }

            @Override
            public void success(Map<String,Object> response) {
                String flag = "";
                String beldaviaUrl = "";
                if(response != null) {
                    // The casts expect flag and url to be JSON strings; the generic map holds a
                    // JSON number as a Double, and the cast would then throw.
                    flag = (String) response.get(KEY_FLAG);
                    beldaviaUrl = (String)response.get(KEY_URL);
                }
                // Flag "5" uses the returned url, and a missing url arrives as null, which
                // FiveKaHuMainActivity replaces with its resource default. Flag "4" is the only
                // path that passes mobile on. Any other flag, a missing one included, uses the
                // fifth flow with the default URL.
                if(KH_FIFTH.equals(flag)) {
                    goFifthKh(context,brokerId,channel,beldaviaUrl);
                }else if(KH_FOURTH.equals(flag)) {
                    goFourthKh(context,brokerId,channel,mobile,beldaviaUrl);
                }else {
                    goFifthKh(context,brokerId,channel,DEF_BELDAVIA_URL_FOR_FIFTH);
                }
            }

            private void goFourthKh(Context context, String brokerId, String channel,String mobile,String beldaviaUrl) {
                Intent intent = new Intent(context, KhMainActivity.class);
                intent.putExtra("brokerId",brokerId);
                intent.putExtra("channel",channel);
                intent.putExtra("mobile",mobile);
                intent.putExtra(KEY_BELDAVIA_URL,beldaviaUrl);
                context.startActivity(intent);

                uploadKhSdkEntranceLog(brokerId,channel,KH_FOURTH);
            }

            private void goFifthKh(Context context, String brokerId, String channel,String beldaviaUrl){
                Context appCtx = context.getApplicationContext();
                CertHandle.getCertInstance(appCtx);
                Intent intent = new Intent(context,FiveKaHuMainActivity.class);
                intent.putExtra("brokerId",brokerId);
                intent.putExtra("channel",channel);
                intent.putExtra(KEY_BELDAVIA_URL,beldaviaUrl);
                context.startActivity(intent);

                uploadKhSdkEntranceLog(brokerId,channel,KH_FIFTH);
            }
        });
    }

    /**
     * 生成唯一本次开户日志id
     */
    public static void generateKhElkLogId() {
        // A new random UUID replaces the previous id, so records written after this call carry a
        // new session id.
        khElkLogId = UUID.randomUUID().toString();
    }

    /**
     * 获取本次开户日志id
     */
    public static String getKhElkLogId() {
        return khElkLogId;
    }
    /**
     * 上传日志
     */
    private static void uploadKhSdkEntranceLog(String brokerId, String channel,String period) {
        JSONObject jsonObject = createKhSdkEntranceJsonObject(brokerId, channel,period);
        if (jsonObject != null) {
            // The current id is used as is, because this method does not generate one; the
            // entrance record carries the id from the last generateKhElkLogId call, or null if
            // none has run.
            LogManager.getInstance().log(BUSSINESS_TYPE_KH, LOG_TYPE_BREAKPOINT, getKhElkLogId(), jsonObject);
        }
    }

    /**
     * 生成行为日志json格式串
     */
    private static JSONObject createKhSdkEntranceJsonObject(String brokerId, String channel,String period) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_KH_STAGE, STAGE_SDK_ENTRANCE);
            jsonObject.put(KEY_KH_BROKERID, brokerId);
            jsonObject.put(KEY_KH_CHANNEL, channel);
            // period is "4" or "5", matching the flow that was started.
            jsonObject.put(KEY_KH_PERIOD,period);
        } catch (JSONException ignored) {
            jsonObject = null;
        }
        return jsonObject;
    }
}
