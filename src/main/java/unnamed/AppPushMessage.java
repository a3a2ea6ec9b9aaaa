/*
 * Holds the fields of one push notification and converts between its wire forms. The PushMessage
 * constructor, fromMiPushMessage and fromJson all end in parseAppMsg, which reads the uppercase
 * keys of the raw JSON into the fields and derives action from the ACT key inside APPMSG. The last
 * two also set appId from ServerConfig.useTestServer and uid from MiddlewareProxy.getUserId().
 * toPushMessage goes the other way, writing the fields back into a raw JSON PushMessage that
 * parseAppMsg can read again.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.middleware.MiddlewareProxy;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * push返回数据的java bean
 *
 */
public class AppPushMessage {
    private String appId;
    private String uid;

    private String pushId;
    private String tipType;
    private String pushTitle;
    private String desc;
    private String appMsg;
    private String action;

    /**
     * No parsing path here fills these four; they change only through their setters and are read
     * back only by their getters and toString.
     */
    private int id;
    private int flag;
    private String time;

    private int notifyId;

    public AppPushMessage(){

    }

    /**
     * A null message leaves every field null or zero. uid is taken from the message's tag.
     */
    public AppPushMessage(PushMessage pushMessage){
        if(pushMessage!=null){
            setAppId(pushMessage.getAppId());
            setUid(pushMessage.getTag());
            String json = pushMessage.getRawJson();
            parseAppMsg(json);
        }
    }

    /**
     * 解析APPMSG字段
     * @param json
     */
    private void parseAppMsg(String json) {
        // Null or empty input leaves all fields as they were. So does JSON that fails to parse,
        // because the JSONObject constructor throws before any field is assigned.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject json_app_msg = new JSONObject(json);
                //APPMSG JSON 串
                appMsg = json_app_msg.optString("APPMSG", null);
                pushId = json_app_msg.optString("ID", null);
                // A missing TIPTYPE falls back to "1", while the other keys fall back to null.
                tipType = json_app_msg.optString("TIPTYPE", "1");
                pushTitle = json_app_msg.optString("TITLE", null);
                desc = json_app_msg.optString("DESC", null);

                // The APPMSG text is parsed again as its own object. For
                // {"APPMSG":{"ACT":"open"}}, action becomes "open". A missing or non-object APPMSG
                // gives a null action and does not affect the other fields.
                action =getJsonValue("ACT", getAppMsg());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills this instance in place and returns it rather than a new object. A null message or
     * empty content returns null and leaves the fields untouched.
     */
    public AppPushMessage fromMiPushMessage(MiPushMessage pushMessage){
        if(pushMessage==null){
            return null;
        }
        String json= pushMessage.getContent();
        if(TextUtils.isEmpty(json)){
            return null;
        }
        // The intermediate PushMessage lets this path set appId and uid the same way the
        // PushMessage constructor does: appId from the test-server flag, and the tag from the
        // current user id.
        PushMessage pushMsg = new PushMessage();
        pushMsg.setAppId(ServerConfig.useTestServer ? "269" : "194");
        pushMsg.setTag(MiddlewareProxy.getUserId());
        pushMsg.setRawJson(json);

        setAppId(pushMsg.getAppId());
        setUid(pushMsg.getTag());

        json = pushMsg.getRawJson();
        parseAppMsg(json);
        return this;
    }

    /**
     * Works like fromMiPushMessage without the intermediate PushMessage. It returns this after
     * parsing, or null for null or empty text, with the fields unchanged.
     */
    public AppPushMessage fromJson(String json){
        if(TextUtils.isEmpty(json)){
            return null;
        }
        setAppId(ServerConfig.useTestServer ? "269" : "194");
        setUid(MiddlewareProxy.getUserId());
        parseAppMsg(json);
        return this;
    }


    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getTipType() {
        return tipType;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAppMsg() {
        return appMsg;
    }

    public void setAppMsg(String appMsg) {
        this.appMsg = appMsg;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }


    /**
     * json元素内容的获取，for key 值。
     *
     * @param key
     * @return
     */
    public String getJsonValue(String key, String messageBody) {
        // Returns null for a null body, a missing key, or a body that is not a JSON object. Every
        // exception is swallowed, so callers only need to check for null.
        String mapstr = null;
        if (messageBody != null) {

            try {
                JSONObject json = new JSONObject(messageBody);
                mapstr = json.optString(key, null);
            } catch (Exception e) {
            }

        }
        return mapstr;
    }

    /**
     * Rebuilds the raw JSON that parseAppMsg reads. action is not written because parsing
     * recomputes it from the ACT key in APPMSG.
     */
    public PushMessage toPushMessage(){
        JSONObject jsonObject= new JSONObject();
        try {
            // org.json's put with a null value removes the key, so null fields are absent from the
            // output.
            jsonObject.put("TIPTYPE",getTipType());
            jsonObject.put("DESC",getDesc());
            jsonObject.put("TITLE",getPushTitle());
            jsonObject.put("ID",getPushId());
            jsonObject.put("APPID",getAppId());
            // Without APPMSG there is nothing to rebuild, so null is returned. An APPMSG string
            // that is not a JSON object throws at the next line and also ends in null.
            if (getAppMsg() == null) {
                return null;
            }
            jsonObject.put("APPMSG",new JSONObject(getAppMsg()));

            PushMessage pushMessage = new PushMessage();
            pushMessage.setRawJson(jsonObject.toString());
            pushMessage.setTag(getUid());
            pushMessage.setAppId(getAppId());
            return pushMessage;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "AppPushMessage{" +
                "appId='" + appId + '\'' +
                ", uid='" + uid + '\'' +
                ", pushId='" + pushId + '\'' +
                ", tipType='" + tipType + '\'' +
                ", pushTitle='" + pushTitle + '\'' +
                ", desc='" + desc + '\'' +
                ", appMsg='" + appMsg + '\'' +
                ", action='" + action + '\'' +
                ", id=" + id +
                ", flag=" + flag +
                ", time='" + time + '\'' +
                ", notifyId=" + notifyId +
                '}';
    }
}
