/*
 * Holds the data for an account-opening record as a plain serializable object with no logic of its
 * own. Gson's SerializedName ties each field to a fixed JSON key, so renaming a Java field leaves
 * the wire format unchanged, while editing an annotation string changes it. Each getter returns
 * its field and each setter overwrites it, with no checks. None of the fields has an initializer,
 * so any key missing from parsed JSON leaves that field null.
 */
package com.beldavia.app.sjkh.ths;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OpenAccountInfoBean implements Serializable {
    /**
     * Each key string here matches its field name, and the JSON output depends only on these
     * strings.
     */
    @SerializedName("brokerId")
    private String brokerId;
    @SerializedName("channel")
    private String channel;
    @SerializedName("mobile")
    private String mobile;
    /**
     * Shares the plain String type of the other fields, so any format rules for this value are not
     * enforced in this class.
     */
    @SerializedName("idCard")
    private String idCard;
    @SerializedName("mobileSystem")
    private String mobileSystem;
    @SerializedName("userId")
    private String userId;
    @SerializedName("rsaVersion")
    private String rsaVersion;
    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("mobileType")
    private String mobileType;
    @SerializedName("sdkVersion")
    private String sdkVersion;
    @SerializedName("mobileSdk")
    private String mobileSdk;
    @SerializedName("idCardRsaVersion")
    private String idCardRsaVersion;
    /**
     * Nested entries are read through OpenAccountListBean's own annotations, and this field is
     * null rather than empty when the key is absent.
     */
    @SerializedName("list")
    private List<OpenAccountListBean> list;

    public String getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMobileSystem() {
        return mobileSystem;
    }

    public void setMobileSystem(String mobileSystem) {
        this.mobileSystem = mobileSystem;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRsaVersion() {
        return rsaVersion;
    }

    public void setRsaVersion(String rsaVersion) {
        this.rsaVersion = rsaVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMobileType() {
        return mobileType;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getMobileSdk() {
        return mobileSdk;
    }

    public void setMobileSdk(String mobileSdk) {
        this.mobileSdk = mobileSdk;
    }

    public String getIdCardRsaVersion() {
        return idCardRsaVersion;
    }

    public void setIdCardRsaVersion(String idCardRsaVersion) {
        this.idCardRsaVersion = idCardRsaVersion;
    }

    /**
     * Returns the stored list itself, so callers should check for null and can change its contents
     * in place.
     */
    public List<OpenAccountListBean> getList() {
        return list;
    }

    /**
     * Stores the caller's reference without a copy, so later changes to that list show up in this
     * bean.
     */
    public void setList(List<OpenAccountListBean> list) {
        this.list = list;
    }
}
