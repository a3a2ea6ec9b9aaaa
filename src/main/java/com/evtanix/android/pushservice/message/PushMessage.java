/*
 * Carries one push message across process boundaries as four strings: app id, tag, raw JSON and
 * channel. The JSON body is parsed again on each accessor call to read its CODE, APPID or ID keys.
 * Parsing errors are swallowed, and the accessor then answers false or null. Parcelling writes and
 * reads the four strings in one fixed order.
 */
package com.evtanix.android.pushservice.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.LogUtil;
import unnamed.PushUtils;

@SuppressWarnings("rawtypes")
public class PushMessage implements Parcelable{
    
    private String appId;
    private String tag;
    private String rawJson;
    /**
     * Written and read with the parcel but exposed only through a setter.
     */
    private String channel;
    
    /**
     * 判断此次请求是否成功
     * 
     * @return boolean
     */
    public boolean isResultSuccess2() {
        boolean isSuccess = false;
        if (rawJson != null) {
            try {
                JSONObject json = new JSONObject(rawJson);
                // Missing or non-numeric CODE, or malformed JSON, throws and leaves the result
                // false; only a CODE equal to 0 gives true.
                if (json.getInt("CODE") == 0) {
                    isSuccess = true;
                }
            } catch (Exception e) {
                LogUtil.logDebug("PushMessage", "isResultSuccess() e=" + e.getMessage());
            }
        }
        return isSuccess;
    }
    
    /**
     * A non-empty stored app id wins; otherwise APPID from the JSON is cached into `appId`, so
     * later `getAppId` calls return it as well; null when neither is usable.
     */
    public String resolveAppId() {
        if (!PushUtils.isEmpty(appId)) {
            return appId;
        }
        
        if (rawJson != null) {
            try {
                JSONObject json = new JSONObject(rawJson);
                String pkgName = json.getString("APPID");
                if (!PushUtils.isEmpty(pkgName)) {
                    appId = pkgName;
                    return appId;
                }
            } catch (Exception e) {}
        }
        
        return null;
    }
    
    /**
     * 推送id,解析json里的ID
     * @return String
     */
    public String getPushId() {
        
        // Parsed on every call and never cached; a missing or empty ID yields null.
        if (rawJson != null) {
            try {
                JSONObject json = new JSONObject(rawJson);
                String id = json.getString("ID");
                if (!PushUtils.isEmpty(id)) {
                    return id;
                }
            } catch (Exception e) {}
        }
        
        return null;
    }
    
    public String getAppId() {
        return appId;
    }
    public String getTag() {
        return tag;
    }
    public String getRawJson() {
        return rawJson;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel source) {  
            return readFromParcel(source);  
        }  
        public PushMessage readFromParcel(Parcel source) {  
            // 顺序必须跟writeToParcel一致
            PushMessage mRepData = new PushMessage();
            mRepData.appId = source.readString();
            mRepData.tag = source.readString();
            mRepData.rawJson = source.readString();
            mRepData.channel = source.readString();
            
            return mRepData;
        }  
        public Object[] newArray(int size) {    
            return newMessageArray(size);   
        }    
        public PushMessage[] newMessageArray(int size) {    
            return new PushMessage[size];   
        }  
    };
    
    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order appId, tag, rawJson, channel must stay in step with `readFromParcel`, or fields
        // arrive shifted.
        dest.writeString(appId);
        dest.writeString(tag);
        dest.writeString(rawJson);
        dest.writeString(channel);
    }
    
}
