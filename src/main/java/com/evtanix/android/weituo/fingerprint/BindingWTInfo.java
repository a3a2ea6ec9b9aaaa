/*
 * Holds one fingerprint binding record and converts it to and from JSON for storage. toJson
 * encrypts the token with AES and records "AES" as the cipherType. fromJson reads cipherType,
 * falls back to "DES" when the key is absent, and decrypts the token with that cipher.
 * listFromJson parses a JSON array of such objects into a list and skips the entries that fromJson
 * rejects.
 */
package com.evtanix.android.weituo.fingerprint;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseCipher;
import unnamed.CipherFactory;
import unnamed.AppLog;
import unnamed.Logger2;

/**
 * 绑定的weituo信息
 */

public class BindingWTInfo implements Serializable {
    public String qsId;
    public String wtId;
    public String account;
    public String token;
    public String timeTamp;

    public BindingWTInfo(String qsId, String wtId, String account, String token, String timeTamp) {
        this.qsId = qsId;
        this.wtId = wtId;
        this.account = account;
        this.token = token;
        this.timeTamp = timeTamp;
    }

    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("qsid", this.qsId);
            jObj.put("wtid", this.wtId);
            jObj.put("account", this.account);
            // The cipher name used here must match the "cipherType" value written next, because
            // fromJson decrypts with whichever cipher that field names.
            jObj.put("token", encrypt(this.token, "AES"));
            jObj.put("cipherType", "AES");
            jObj.put("timeTamp", this.timeTamp);
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
        return jObj;
    }

    public static BindingWTInfo fromJson(JSONObject obj) {
        if (obj != null) {
            try {
                // qsid and wtid are optional and become empty strings when missing. account, token
                // and timeTamp are read with getString, so a missing one throws and the record
                // comes back as null.
                String qsid = obj.optString("qsid");
                String wtid = obj.optString("wtid");
                String account = obj.getString("account");
                String token = obj.getString("token");
                String timeTamp = obj.getString("timeTamp");
                String cipherType = obj.optString("cipherType", "DES");

                AppLog.logDebug("BindingWTInfo", "cipherType: " + cipherType);
                return new BindingWTInfo(qsid, wtid, account, decrypt(token, cipherType), timeTamp);
            } catch (JSONException e) {
                AppLog.logThrowable(e);
                return null;
            }
        }
        return null;
    }

    public static ArrayList<BindingWTInfo> listFromJson(String jsonStr) {
        ArrayList<BindingWTInfo> list = new ArrayList<>();
        // Null or empty input yields an empty list, never null.
        if (TextUtils.isEmpty(jsonStr)) {
            return list;
        }

        // A JSON error while parsing the array or reading an element ends the loop; objects parsed
        // before it stay in the returned list.
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int N = jsonArray.length();
            for (int i = 0; i < N; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BindingWTInfo bindingWTInfo = fromJson(jsonObject);
                if (bindingWTInfo != null) {
                    list.add(bindingWTInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String toString() {
        return "BindingWTInfo{" +
                "qsId='" + qsId + '\'' +
                ", wtId='" + wtId + '\'' +
                ", account='" + account + '\'' +
                ", token='" + token + '\'' +
                ", timeTamp='" + timeTamp + '\'' +
                '}';
    }

    // 加密token
    private String encrypt(String token, String cipherType) {
        // An empty token is not encrypted and returns null. A cipher failure is printed and yields
        // an empty string instead of an exception.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        BaseCipher cipher = CipherFactory.createCipher(cipherType);
        String encryptToken = "";
        try {
            encryptToken = BaseCipher.encryptString(token, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptToken;
    }

    private static String decrypt(String token, String cipherType) {
        // Mirrors encrypt: empty input gives null, and a decryption failure gives an empty string.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        BaseCipher cipher = CipherFactory.createCipher(cipherType);
        String decryptToken = "";
        try {
            decryptToken = BaseCipher.decryptString(token, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptToken;
    }
}
