package com.evtanix.util.rsa;

/**
 * The public-key answer of the rsa_pub_key service: {"code":0,"data":{"keyId":..,"publicKey":..,"time":..}}.
 * The data part is also what RsaKeyManager2 keeps in its cache file.
 */
public class RsaPubKeyBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String keyId;
        public String publicKey;
        public long time;

        public String getKeyId() {
            return keyId;
        }

        public String getPublicKey() {
            return publicKey;
        }
    }
}
