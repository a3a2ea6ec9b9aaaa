package com.evtanix.util.rsa;

import com.google.gson.annotations.SerializedName;

/**
 * The public-key answer of the rsa_pub_key service: {"code":0,"data":{"keyId":..,"publicKey":..,"time":..}}.
 * The data part is also what RsaKeyManager2 keeps in its cache file.
 */
public class RsaPubKeyBean {

    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("keyId")
        public String keyId;
        @SerializedName("publicKey")
        public String publicKey;
        @SerializedName("time")
        public long time;

        public String getKeyId() {
            return keyId;
        }

        public String getPublicKey() {
            return publicKey;
        }
    }
}
