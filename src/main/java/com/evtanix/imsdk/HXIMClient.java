/*
 * Acts as a process-wide IM client. It remembers the current user id, nickname and application
 * context, and turns login, logout, push-token and send calls into Bundles with an action key.
 * Those Bundles are posted over one lazily created IpcConnection to HXIMService. Image and audio
 * sends first upload the local file over HTTP, then send a payload holding the returned url under
 * an id generated before the upload. That id lets the early callback, any failure and the final
 * send refer to the same message. Login also fetches the server time, which TimeStampUtil saves
 * and sendMessage later reads for the send time.
 */
package com.evtanix.imsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.HexinImConfig;
import com.evtanix.imsdk.http.HttpError;
import com.evtanix.imsdk.http.HttpFile;
import com.evtanix.imsdk.http.HttpHandler;
import com.evtanix.imsdk.http.OnHttpListener;
import com.evtanix.imsdk.http.mainweb.MainHttpUtil;
import com.evtanix.imsdk.ipc.IpcConnection;
import com.evtanix.imsdk.ipc.OnIpcActionData;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener2;
import com.evtanix.imsdk.mq.service.MQService;
import com.evtanix.imsdk.msg.persistence.MessagePersistence;
import com.evtanix.imsdk.protocol.AudioPayload;
import com.evtanix.imsdk.protocol.ImagePayload;
import com.evtanix.imsdk.protocol.TextPayload;
import com.evtanix.imsdk.protocol.message.MessagePayload;
import com.evtanix.imsdk.protocol.payload.PayloadBuilder;
import com.evtanix.imsdk.push.PushToken;
import com.evtanix.imsdk.service.HXIMService;
import com.evtanix.imsdk.mq.utils.MQLogger;
import com.evtanix.imsdk.utils.StringUtils;
import com.evtanix.imsdk.utils.TimeStampUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * IM客户端
 * 
 */
public class HXIMClient {

    /**
     * Prefix for every log line written by this client.
     */
    private static String TAG = "HXIMClient";

    /**
     * Volatile is needed for the double-checked locking in get(), so another thread never sees a
     * partly constructed instance.
     */
    private static volatile HXIMClient ourInstance;

    /** 上下文 */
    private Context ourContext = null;
    /** 服务连接 */
    private IpcConnection ipcConnection;
    /** 当前登录的用户id */
    private String currentUser = "";
    /** 当前登录的用户昵称 */
    private String currentNickname = "";

    /**
     * Counter behind getAccumulationId. After the first call it stays within 0 to 999.
     */
    private int accumulationId = 0;

    /**
     * 获取实例
     * 
     * @return
     */
    public static HXIMClient get() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from both constructing one.
        if (ourInstance == null) {
            synchronized (HXIMClient.class) {
                if (ourInstance == null) {
                    ourInstance = new HXIMClient();
                }
            }
        }
        return ourInstance;
    }

    /**
     * 获取服务连接
     * 
     * @return
     */
    private IpcConnection getIpcConnection() {
        // Created once, on first use, with the current ourContext. Every public caller assigns the
        // application context just before calling this, and later calls reuse the same connection.
        if (ipcConnection == null) {
            ipcConnection = new IpcConnection(ourContext, HXIMService.class);
        }
        return ipcConnection;
    }

    /**
     * 设置当前用户昵称
     * 
     * @param nickname
     */
    public void setUserNickname(String nickname) {
        this.currentNickname = nickname;
    }

    /**
     * 登录
     * 
     * @param context
     * @param userId
     * @param uToken
     * @param pushToken
     * @param listener
     */
    public void login(Context context, String userId, String uToken, PushToken pushToken, OnIpcActionListener listener) {
        MQLogger.get().debug(TAG +" -------> call login", null);
        // A null push token is swapped for a default PushToken, so the getPushType and
        // getPushToken calls below cannot hit null.
        PushToken token = pushToken;
        if (token == null) {
            token = new PushToken();
        }

        Bundle body = new Bundle();
        body.putString("action", "login");
        body.putString("username", userId);
        body.putString("password", uToken);
        body.putString("push_type", token.getPushType());
        body.putString("push_token", token.getPushToken());

        MQLogger.get().debug(TAG +" -------> user = "+ userId, null);
        // Only a mask is logged in place of the token.
        MQLogger.get().debug(TAG +" -------> token = ***", null);

        // The user id is recorded as soon as login is requested, not when it succeeds. Later sends
        // and getPersistence use this value.
        this.currentUser = userId;
        this.ourContext = context.getApplicationContext();

        // The request is asynchronous. The server-time fetch that follows runs regardless of the
        // login outcome.
        getIpcConnection().postRequest(body, listener);


        //获取服务器时间戳
        getServerTimeStamp(context);
    }

    /**
     * 登出
     * 
     * @param listener
     */
    public void logout(Context context, OnIpcActionListener listener) {
        MQLogger.get().debug(TAG +" -------> call logout", null);
        // Only the action is sent; the stored user id and nickname stay as they are.
        Bundle body = new Bundle();
        body.putString("action", "logout");
        this.ourContext = context.getApplicationContext();
        getIpcConnection().postRequest(body, listener);
    }
    
    /**
     * 更新推送token
     * 
     * @param pushToken
     * @param listener
     */
    public void setPushToken(Context context, PushToken pushToken, OnIpcActionListener listener) {
        MQLogger.get().debug(TAG +" -------> call setPushToken", null);
        final Bundle bundle = new Bundle();
        // Uses the same push_type and push_token keys that login sends.
        bundle.putString("action", "set_push_token");
        bundle.putString("push_type", pushToken.getPushType());
        bundle.putString("push_token", pushToken.getPushToken());
        this.ourContext = context.getApplicationContext();
        getIpcConnection().postRequest(bundle, listener);
    }
    
    /**
     * 发送消息
     * 
     * @param msgId
     * @param context
     * @param rtype
     * @param rid
     * @param payload
     * @param listener
     * @param isRecyclePid
     */
    public void sendMessage(String msgId,Context context,String rtype, String rid, MessagePayload payload, OnIpcActionListener listener,boolean isRecyclePid) {
        MQLogger.get().debug(TAG +" -------> call sendMessage", null);

        Bundle body = new Bundle();

        // The sender appears twice: the stored user id ends the topic, and the nickname goes into
        // the payload as sname. Both are empty strings until set.
        String sname = currentUser;
        String nickName = currentNickname;
        String topic = "$hexin_comm",sm = "/";
        // For example, appId A, rtype 1, rid r9 and user u5 give the topic
        // "$hexin_comm/A/1/$PA/r9/u5".
        StringBuilder topicBuilder = new StringBuilder();
        topicBuilder.append(topic)
                .append(sm)
            /** 业务模块 */
            .append(HexinImConfig.getInstance().getAppId())
                .append(sm)
            /** 会话类型 */
                .append(rtype)
                .append(sm)
            /** topic类型 */
                .append("$PA")
                .append(sm)
            /** 会话id */
                .append(rid)
                .append(sm)
            /** 发送者标识 */
                .append(sname);
        //消息id为空时生成
        if(StringUtils.isEmpty(msgId)){
            // The short overload passes an empty id, so each plain send gets a fresh random UUID
            // here.
            msgId = UUID.randomUUID().toString();
        }

        body.putString("action", "send");
        body.putString("topic", topicBuilder.toString());
        // The serialized payload repeats the topic and carries the final message id. Its send time
        // comes from TimeStampUtil, which the login server-time fetch feeds.
        body.putByteArray("body", new PayloadBuilder(payload)
                .setSname(nickName)
                .setTopic(topicBuilder.toString())
                .setRtype(rtype)
                .setRid(rid)
                .setMid(msgId)
                .setStime(TimeStampUtil.getCurrentTimeStamp(context)).toPayload());

        this.ourContext = context.getApplicationContext();

        // Wraps the listener together with the message id, so IPC results can be matched to this
        // message.
        OnIpcActionData listenerData=new OnIpcActionData(listener,msgId);

        // An early callback carrying the id fires only for OnIpcActionListener2 listeners when
        // isRecyclePid is true. Media sends pass false because they already fired it before their
        // upload, so each message gets one early callback.
        if(listener!=null && listener instanceof OnIpcActionListener2){
            if(isRecyclePid){
            ((OnIpcActionListener2) listener).commitMsgBackImmediately(msgId,new SendMsgCallBackData(msgId));
            }
        }

        getIpcConnection().postRequest(body, listenerData);
    }

    public void sendMessage(Context context,String rtype, String rid, MessagePayload payload, OnIpcActionListener listener) {
        // Convenience overload: an empty id forces generation, and isRecyclePid is true.
        sendMessage("",context,rtype, rid, payload, listener,true);
    }

    /**
     * 发送文本信息
     * 
     * @param context
     * @param rtype
     * @param rid
     * @param msg
     * @param isUser
     * @param listener
     */
    public void sendTextMessage(Context context,String rtype, String rid, String msg, boolean isUser, OnIpcActionListener listener) {
        MQLogger.get().debug(TAG +" -------> call sendTextMessage", null);
        sendMessage(context,rtype, rid, new TextPayload(msg, isUser), listener);
    }

    /**
     * 发送音频信息（语音消息）
     * 
     * @param context
     * @param rtype
     * @param rid
     * @param audUrl
     * @param duration
     * @param listener
     */
    public void sendAudMessage(final Context context, final String rtype, final String rid, String audUrl, final int duration, final OnIpcActionListener listener) {
        MQLogger.get().debug(TAG +" -------> call sendAudMessage", null);
        Map<String, HttpFile> map = new HashMap<>();
        // The upload form part is named "data" and uses a timestamp-based file name. The content
        // comes from the local path audUrl.
        map.put("data", new HttpFile(System.currentTimeMillis() + ".aac", audUrl));
        File file = new File(audUrl);

        // Size is read from the local file before upload and is 0 when the file does not exist.
        final long finalSize = file.exists() ? file.length() : 0;

        // This single id is used for the early callback, for failure reports and as the message id
        // of the final send.
        final String pid = UUID.randomUUID().toString();

        final OnIpcActionData listenerData=new OnIpcActionData(listener,pid);

        if(listener!=null && listener instanceof OnIpcActionListener2){
            ((OnIpcActionListener2) listener).commitMsgBackImmediately(pid,new SendMsgCallBackData(pid));
        }

        // The upload is asynchronous, and this method returns before it finishes.
        HttpHandler.post(HexinImConfig.getInstance().getUploadUrl(), null, null, map, new OnHttpListener() {
            @Override
            public void success(byte[] bys, String responseMimeType, String responseCharset) {
                try {
                    // The response must be JSON with a url string. Any decoding, parsing or
                    // missing-key error becomes a failure with code -1 through the same wrapper.
                    String response = new String(bys, "utf-8");
                    JSONObject jsonObject = new JSONObject(response);
                    String url = jsonObject.getString("url");

                    AudioPayload audPayload =new AudioPayload("[语音消息]",url,finalSize,duration);
                    // Passing false prevents a second early callback for the same id.
                    sendMessage(pid,context,rtype, rid, audPayload, listener,false);
                } catch (Exception e) {
                    listenerData.onFailure(new IpcExcption(-1,e));
                }
            }

            @Override
            public void error(HttpError httpError) {
                // HTTP errors reach the listener through the same id-keyed wrapper, also with code
                // -1.
                listenerData.onFailure(new IpcExcption(-1,httpError.getException()));
            }
        });

    }

    /**
     * 发送图片消息（图片消息）
     *
     *
     * @param context
     * @param rtype
     * @param rid
     * @param imageUrl
     * @param imgWidth
     * @param imgHeight
     * @param listener
     */
    public void sendImgMessage(final Context context, final String rtype, final String rid, String imageUrl, final int imgWidth, final int imgHeight, final OnIpcActionListener listener) {
        MQLogger.get().debug(TAG +" -------> call sendImgMessage", null);
        Map<String, HttpFile> map = new HashMap<>();
        // Same flow as sendAudMessage, with a .jpg file name. The caller-supplied width and height
        // are placed in the payload after upload.
        map.put("data", new HttpFile(System.currentTimeMillis() + ".jpg", imageUrl));
        File file = new File(imageUrl);

        final long finalSize = file.exists() ? file.length() : 0;

        final String pid = UUID.randomUUID().toString();

        final OnIpcActionData listenerData=new OnIpcActionData(listener,pid);

        if(listener!=null && listener instanceof OnIpcActionListener2){
            ((OnIpcActionListener2) listener).commitMsgBackImmediately(pid,new SendMsgCallBackData(pid));
        }

        HttpHandler.post(HexinImConfig.getInstance().getUploadUrl(), null, null, map, new OnHttpListener() {
            @Override
            public void success(byte[] bys, String responseMimeType, String responseCharset) {
                try {
                    String response = new String(bys, "utf-8");
                    JSONObject jsonObject = new JSONObject(response);
                    String url = jsonObject.getString("url");

                    ImagePayload imgPayload =new ImagePayload("[图片消息]",url,finalSize,imgWidth,imgHeight);
                    sendMessage(pid,context,rtype, rid, imgPayload, listener,false);
                } catch (Exception e) {
                    listenerData.onFailure(new IpcExcption(-1,e));
                }
            }

            @Override
            public void error(HttpError httpError) {
                listenerData.onFailure(new IpcExcption(-1,httpError.getException()));
            }
        });

    }
    
    /**
     * 获取服务器时间戳
     * @param context
     */
    public void getServerTimeStamp(final Context context) {
        MQLogger.get().debug(TAG +" -------> call getServerTimeStamp", null);
        // Expects a response shaped like {"status":0,"data":{"timestamp":n}}. A non-zero status is
        // only logged, and exceptions are printed. Nothing is reported back to the caller, so the
        // previously saved time stays in effect.
        MainHttpUtil.getServerTimeStamp(new OnHttpListener() {
            
            @Override
            public void success(byte[] bys, String responseMimeType, String responseCharset) {
                try {
                    String response = new String(bys, "utf-8");
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("status");
                    if(code != 0) {
                        MQLogger.get().debug(TAG +" -------> call getServerTimeStamp:back error=" + code, null);
                        return;
                    }
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    long timeStamp = dataObject.getLong("timestamp");
                    MQLogger.get().debug(TAG +" -------> call getServerTimeStamp:timeStamp=" + timeStamp, null);
                    TimeStampUtil.saveServerTimeStamp(context, timeStamp);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            
            @Override
            public void error(HttpError httpError) {

                MQLogger.get().debug(TAG +" -------> call getServerTimeStamp->error: "+ httpError.getErrorMessage(), null);
            }
        });
    }

    /**
     * 获取当前登录用户ID
     * 
     * @return
     */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * 获取当前用户消息持久化
     * 
     * @return
     */
    public MessagePersistence getPersistence() {
        // Persistence is looked up by the current user id, which is an empty string before login.
        return MessagePersistence.get(currentUser);
    }

    /**
     * 停止HXIMService和MQService
     */
    public void stopHxImService(final Context context) {

        // Stops both services in order. Any exception is printed and swallowed, so the MQService
        // stop is skipped if the first stop throws.
        try {
            context.stopService(new Intent(context, HXIMService.class));
            context.stopService(new Intent(context, MQService.class));


        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * 获取一个累加的id值
     * @return
     */
    private int getAccumulationId(){
        // Starting from 0, calls return 1, 2, up to 999. The next call reaches 1000 and resets to
        // 0, then counting resumes at 1.
        accumulationId++;
        if(accumulationId >= 1000){
            accumulationId =0;
        }
        return accumulationId;
    }

}
