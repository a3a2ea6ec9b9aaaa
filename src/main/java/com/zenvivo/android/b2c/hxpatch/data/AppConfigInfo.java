/*
 * Holds an app's configuration as eight string fields that Gson fills from JSON keys of the same
 * names, each with a plain getter and setter. isValidate accepts the configuration only when appId
 * and url are both non-empty. toString builds a readable multi-line dump that leaves out empty
 * fields.
 */
package com.zenvivo.android.b2c.hxpatch.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AppConfigInfo {
    @SerializedName("appName")
    public String appName;

    @SerializedName("appId")
    public String appId;
    @SerializedName("softVer")
    public String softVer;
    @SerializedName("innerVer")
    public String innerVer;
    @SerializedName("channel")
    public String channel;
    @SerializedName("phoneType")
    public String phoneType;
    /**
     * url is one of the only two fields that isValidate requires.
     */
    @SerializedName("url")
    public String url;
    /**
     * feedbackUrl is not checked by isValidate, so a configuration without it still passes.
     */
    @SerializedName("feedbackUrl")
    public String feedbackUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSoftVer() {
        return softVer;
    }

    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    public String getInnerVer() {
        return innerVer;
    }

    public void setInnerVer(String innerVer) {
        this.innerVer = innerVer;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    /**
     * Both null and "" fail the check, for example appId "a" with url "" returns false; the other
     * six fields may be empty.
     */
    public boolean isValidate() {

        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(url)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public String toString() {
        // Example: with appId "a", url "u" and every other field null, the result is
        // "APPConfig:\r\nappId:a\r\nurl:u\r\n".
        StringBuilder stringBuilder = new StringBuilder("APPConfig:");
        stringBuilder.append("\r\n");

        // Each field is appended as name:value ending in \r\n only when it is non-empty, so null
        // or empty fields leave no line at all.
        if (!TextUtils.isEmpty(appName)) {
            stringBuilder.append("appName").append(":").append(appName).append("\r\n");
        }

        if (!TextUtils.isEmpty(appId)) {
            stringBuilder.append("appId").append(":").append(appId).append("\r\n");
        }

        if (!TextUtils.isEmpty(softVer)) {
            stringBuilder.append("softVer").append(":").append(softVer).append("\r\n");
        }

        if (!TextUtils.isEmpty(innerVer)) {
            stringBuilder.append("innerVer").append(":").append(innerVer).append("\r\n");
        }

        if (!TextUtils.isEmpty(channel)) {
            stringBuilder.append("channel").append(":").append(channel).append("\r\n");
        }

        if (!TextUtils.isEmpty(phoneType)) {
            stringBuilder.append("phoneType").append(":").append(phoneType).append("\r\n");
        }

        if (!TextUtils.isEmpty(url)) {
            stringBuilder.append("url").append(":").append(url).append("\r\n");
        }

        if (!TextUtils.isEmpty(feedbackUrl)) {
            stringBuilder.append("feedbackUrl").append(":").append(feedbackUrl).append("\r\n");
        }

        return stringBuilder.toString();
    }
}
