/*
 * Serializable holder for a third-party user's profile and token, filled field by field by the
 * auth clients. The type field decides which union id the getters return: 2 selects the tencent id
 * and 3 the weixin id.
 */
package com.zenvivo.android.b2c.securityauth.third.models;

import android.text.TextUtils;

import java.io.Serializable;

public class AuthUserInfo implements Serializable {

    public String thirdUid;

    public String userName;

    public String profileUrl;

    public String accessToken;

    public long expiresIn;

    public String gender;

    public String location;

    /**
     * Auth type of the client that filled this object; the one-key client sets 12, which makes
     * both union-id getters return "".
     */
    public int type;

    public String thsUserName;

    public String thsUserId;

    public String weixinUnionId;

    public String tencentUnionId;

    public String appId;

    public String checkKey;



    /**
     * For example, "abc" becomes "0100_abc" and "0100_abc" stays as it is, so the prefix is never
     * doubled; a null or empty id, or any type other than 2, gives "".
     */
    public String getTencentUnionId() {
        if (TextUtils.isEmpty(tencentUnionId) || type != 2) {
            return "";


        } else if (tencentUnionId.startsWith("0100_")) {
            return tencentUnionId;
        } else {
            return "0100_" + tencentUnionId;
        }
    }

    /**
     * Unlike getTencentUnionId, this returns the stored value without a prefix, and the value may
     * be null.
     */
    public String getUnionId() {
        if (type == 2) {
            return tencentUnionId;
        } else if (type == 3) {
            return weixinUnionId;
        }
        return "";
    }

    @Override
    public String toString() {
        return "ThirdUserInfo{" +
                "thirdUid='" + thirdUid + '\'' +
                ", userName='" + userName + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", gender='" + gender + '\'' +
                ", location='" + location + '\'' +
                ", type=" + type +
                ", thsUserName='" + thsUserName + '\'' +
                ", thsUserId='" + thsUserId + '\'' +
                ", weixinunionid='" + weixinUnionId + '\'' +
                ", tencentunionid='" + tencentUnionId + '\'' +
                ", appId='" + appId + '\'' +
                ", checkKey='" + checkKey + '\'' +
                '}';
    }
}
